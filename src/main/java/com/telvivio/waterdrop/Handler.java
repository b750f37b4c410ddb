package com.telvivio.waterdrop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

@Environment(EnvType.CLIENT)
public final class Handler {

    public static boolean isFalling = false;

    public static boolean takeDamage = false;

    public static boolean fillTargetBlock = true;

    public static class_2338 predictedLandingPos = null;

    private Handler() {
    }

    /*
     * Draws a red wireframe box around the predicted
     * landing block while the player is falling
     * and would take damage.
     */
    public static void world(class_4587 matrices) {

        // Nothing is drawn unless all four conditions hold. isFalling and takeDamage start false,
        // so the box stays hidden until other code sets them.
        if (predictedLandingPos == null || !isFalling ||
            !takeDamage || !fillTargetBlock)
            return;

        class_310 mc =
            class_310.method_1551();

        class_243 cam =
            mc.field_1773.
                method_19418().
                    method_19326();

        // Block corner relative to the camera
        class_243 p =
            new class_243(
                predictedLandingPos.method_10263(),
                predictedLandingPos.method_10264(),
                predictedLandingPos.method_10260())
                    .method_1020(cam);

        // Subtracting the camera before narrowing to float keeps the values small. Example: block
        // x=10 with camera x=9.5 gives x1=0.5 and x2=1.5.
        float x1 = (float) p.field_1352;
        float y1 = (float) p.field_1351;
        float z1 = (float) p.field_1350;
        float x2 = x1 + 1.0F;
        float y2 = y1 + 1.0F;
        float z2 = z1 + 1.0F;

        class_4597.class_4598 vcp =
            mc.method_22940().method_23000();
        class_4588 vc =
            vcp.getBuffer(class_1921.method_23594());
        class_4587.class_4665 me =
            matrices.method_23760();
        int r = 255;
        int g = 0;
        int b = 0;
        // 255 * 0.67 = 170.85, which truncates to an alpha of 170.
        int a = (int) (255 * 0.67F);

        // Bottom face
        line(me,vc,x1,y1,z1,x2,y1,z1,r,g,b,a);
        line(me,vc,x2,y1,z1,x2,y1,z2,r,g,b,a);
        line(me,vc,x2,y1,z2,x1,y1,z2,r,g,b,a);
        line(me,vc,x1,y1,z2,x1,y1,z1,r,g,b,a);

        // Top face
        line(me,vc,x1,y2,z1,x2,y2,z1,r,g,b,a);
        line(me,vc,x2,y2,z1,x2,y2,z2,r,g,b,a);
        line(me,vc,x2,y2,z2,x1,y2,z2,r,g,b,a);
        line(me,vc,x1,y2,z2,x1,y2,z1,r,g,b,a);

        // Vertical edges
        line(me,vc,x1,y1,z1,x1,y2,z1,r,g,b,a);
        line(me,vc,x2,y1,z1,x2,y2,z1,r,g,b,a);
        line(me,vc,x2,y1,z2,x2,y2,z2,r,g,b,a);
        line(me,vc,x1,y1,z2,x1,y2,z2,r,g,b,a);

        // Called once, after all twelve edges have been written.
        vcp.method_22993();
    }

    private static void line
        (class_4587.class_4665 me,
        class_4588 vc,
        float x1, float y1, float z1,
        float x2, float y2, float z2,
        int r, int g, int b, int a) {

        // Each edge writes exactly two vertices, start then end, so the twelve edges give 24
        // vertices. Both vertices carry the edge's direction as the normal, which the lines layer
        // uses to draw the line; every edge is one block long, so it is already unit length.
        vc.
            method_56824(me, x1, y1, z1).
                method_1336(r, g, b, a).
                    method_60831(me, x2 - x1, y2 - y1, z2 - z1);
        vc.
            method_56824(me, x2, y2, z2).
                method_1336(r, g, b, a).
                    method_60831(me, x2 - x1, y2 - y1, z2 - z1);
    }
}
