/*
 * Picks, from a candidate palette, the color that stands farthest from a set of colors already in
 * use. Both lists are converted to HSV and then to points in a cone. Each candidate gets its
 * distances to every current color, sorted ascending. Candidates are compared by their nearest
 * distance; when none qualifies, each candidate's nearest distance is dropped and the next one is
 * compared.
 */
package com.lge.exchange.util;

import android.graphics.Color;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorUtils {

    private static final float ENOUGH_DIFFERENCE = 120f;

    public static int getMostDifferentColor(final List<Integer> currentColorList, final List<Integer> lgColorList) {

        // An empty or null palette gives 0, and no current colors gives the first palette entry.
        if (lgColorList == null || lgColorList.size() == 0) return 0;
        final List<Integer> myColor = new ArrayList<>(lgColorList);
        if (currentColorList == null || currentColorList.size() == 0) return myColor.get(0);
        final List<HSV> currentColorHSV = toHSVListFromRGB(currentColorList);
        final List<HSV> myColorHSV = toHSVListFromRGB(myColor);

        SparseArray<List<Float>> diffFromCurrent = getDiff(currentColorHSV,myColorHSV);

        // Every list holds one entry per current color, so checking list 0 bounds the loop; once
        // all entries are used up, the first palette color is returned.
        while (diffFromCurrent.get(0).size() != 0) {
            int index = getMostDiffColorIndex(myColorHSV, diffFromCurrent);
            if (index != -1) {
                return myColor.get(index);
            } else {
                for (int i = 0; i < myColorHSV.size(); i++) {
                    diffFromCurrent.get(i).remove(0);
                }
            }
        }
        return myColor.get(0);
    }

    private static int getMostDiffColorIndex(List<HSV> myColorHSV, SparseArray<List<Float>> diffFromCurrent) {
        int index = -1;
        // Float.MIN_VALUE is the smallest positive float, so any positive distance beats it. With
        // nearest distances 50, 200 and 150, the index moves to 0, then to 1, and 1 is returned;
        // -1 comes back only when no nearest distance is positive.
        float last = Float.MIN_VALUE;
        for (int i = 0; i < myColorHSV.size(); i++) {
            float curr = diffFromCurrent.get(i).get(0);
            if (index == -1 && curr > ENOUGH_DIFFERENCE || last < curr) {
                index = i;
                last = curr;
            }
        }
        return index;
    }

    private static SparseArray<List<Float>> getDiff(List<HSV> currentColorHSV, List<HSV> myColorHSV) {
        //get difference from current
        SparseArray<List<Float>> diffFromCurrent = new SparseArray<>();
        for (int i = 0; i < myColorHSV.size(); i++) {
            HSV myHSV = myColorHSV.get(i);
            diffFromCurrent.put(i, new ArrayList<Float>());
            for (HSV currentHSV : currentColorHSV) {
                float distance = getDistanceByTwoPoint(getXYZFromHSV(myHSV), getXYZFromHSV(currentHSV));
                diffFromCurrent.get(i).add(distance);
            }
            Collections.sort(diffFromCurrent.get(i));
        }
        return diffFromCurrent;
    }

    private static List<HSV> toHSVListFromRGB(List<Integer> currentColor) {
        List<HSV> currentColorHSV = new ArrayList<>();
        float[] temp = new float[3];
        for (int i = 0; i < currentColor.size(); i++) {
            int color = currentColor.get(i);
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), temp);
            currentColorHSV.add(new HSV(temp[0], temp[1], temp[2]));
        }
        return currentColorHSV;
    }

    private static class HSV {
        public final float h;
        public final float s;
        public final float v;

        private HSV(float h, float s, float v) {
            this.h = h;
            this.s = s;
            this.v = v;
        }
    }

    private static XYZ getXYZFromHSV(final HSV hsv) {
        // Hue in degrees becomes an angle in radians, s*v*255 becomes the radius and v*255 the
        // height. For example, h=0, s=1, v=1 maps to (255, 0, 255) and h=90 maps to about (0, 255,
        // 255), and these two points are about 360.6 apart.
        float x = (float) (hsv.s * 255 * Math.cos(hsv.h * 2 * Math.PI / 360) * hsv.v);
        float y = (float) (hsv.s * 255 * Math.sin(hsv.h * 2 * Math.PI / 360) * hsv.v);
        float z = (float) (hsv.v * 255);
        return new XYZ(x, y, z);
    }

    private static float getDistanceByTwoPoint(XYZ xyz1, XYZ xyz2) {
        return (float) Math.sqrt(getSquare(xyz1.x - xyz2.x) + getSquare(xyz1.y - xyz2.y) + getSquare(xyz1.z - xyz2.z));
    }

    private static class XYZ {
        public final float x;
        public final float y;
        public final float z;

        private XYZ(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private static float getSquare(float value) {
        return (float) Math.pow(value, 2);
    }
}
