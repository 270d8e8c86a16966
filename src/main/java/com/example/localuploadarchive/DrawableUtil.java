/*
 * Builds Drawable and Bitmap objects for backgrounds made in code. The shape helpers turn a
 * RoundRectShape into a filled ShapeDrawable, the GradientDrawable helpers set fill, gradient,
 * corner radii and stroke, and the button helpers put two rounded rectangles into a
 * StateListDrawable for the pressed and normal states. The loaders decode an image from an entry
 * in a zip file on disk or from the app's assets, and return null on a missing entry or a read
 * failure. Both zip loaders release their ZipFile through closeQuietly.
 */
package com.example.localuploadarchive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DrawableUtil {

    public static Drawable getRountRecdBorderDrawable(int width,int borderColor){
        // All eight radii equal width, so every corner uses width as both its x and y radius.
        float[] outerR = new float[]{width,width,width,width,width,width, width, width};
        int borderWidth = ScreenUtil.dip2px(1);
        // A non-null inset with inner radii makes RoundRectShape cut out an inner rounded rect,
        // inset by borderWidth on each side, so the FILL paint colors only a ring of that
        // thickness.
        RectF inset = new RectF(borderWidth,borderWidth,borderWidth,borderWidth);
        float[] innerRadii = new float[]{width,width,width,width,width,width,width,width,};
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerRadii);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(0xeeaaaaaa);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
    public static Drawable getRountRecdBorderDrawable(Context context, int borderWidth, int width, int borderColor){
        float[] outerR = new float[]{width,width,width,width,width,width, width, width};
        // This draws the same ring as the two-argument overload, but its thickness comes from the
        // borderWidth argument instead of ScreenUtil.dip2px(1).
        RectF inset = new RectF(borderWidth,borderWidth,borderWidth,borderWidth);
        float[] innerRadii = new float[]{width,width,width,width,width,width,width,width,};
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerRadii);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(0xeeaaaaaa);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    //左上,左下,右上,右下;
    public static Drawable getRoundRectDrawable(Context context, int color, float wh_lt, float wh_lb, float wh_rt, float wh_rb){
        // RoundRectShape reads the radii as x,y pairs clockwise from top-left: top-left,
        // top-right, bottom-right, bottom-left. The parameters arrive as lt, lb, rt, rb, so they
        // are reordered here; passing (ctx, c, 8, 0, 0, 0) rounds only the top-left corner.
        float[] outerR = new float[]{
                wh_lt,wh_lt,
                wh_rt,wh_rt,
                wh_rb,wh_rb,
                wh_lb,wh_lb
        };
        int borderWidth = ScreenUtil.dip2px(1);
        RectF inset = new RectF(borderWidth,borderWidth,borderWidth,borderWidth);
        float[] innerRadii = new float[]{
                wh_lt,wh_lt,
                wh_rt,wh_rt,
                wh_rb,wh_rb,
                wh_lb,wh_lb
        };
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerRadii);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public static Drawable getRoundRectDrawable(int color, float wh_lt, float wh_lb, float wh_rt, float wh_rb){
        float[] outerR = new float[]{
                wh_lt,wh_lt,
                wh_rt,wh_rt,
                wh_rb,wh_rb,
                wh_lb,wh_lb
        };

        // A null inset and null inner radii give a solid rounded rect with no hole, unlike the
        // overload above.
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public static Drawable getRectDrawable(int color) {
        return new ColorDrawable(color);
    }

    //水平渐变
    public static GradientDrawable getHorizontalGradientDrawable(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, endColor});
    }
    public static GradientDrawable getHorizontalGradientDrawable(int startColor, int endColor, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, endColor});
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }
    public static GradientDrawable getHorizontalGradientDrawable(int startColor, int endColor, float radiusLT, float radiusRT, float radiusLB, float radiusRB) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, endColor});
        // The parameters come as LT, RT, LB, RB, unlike the lt, lb, rt, rb order of
        // getRoundRectDrawable. The array still follows GradientDrawable's clockwise order of
        // top-left, top-right, bottom-right, bottom-left.
        gradientDrawable.setCornerRadii(new float[] {radiusLT, radiusLT, radiusRT, radiusRT, radiusRB, radiusRB, radiusLB, radiusLB});
        return gradientDrawable;
    }

    //竖直方向渐变
    public static GradientDrawable getVerticalGradientDrawable(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
    }
    public static GradientDrawable getVerticalGradientDrawable(int startColor, int endColor, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }
    public static GradientDrawable getVerticalGradientDrawable(int startColor, int endColor, float radiusLT, float radiusRT, float radiusLB, float radiusRB) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
        gradientDrawable.setCornerRadii(new float[] {radiusLT, radiusLT, radiusRT, radiusRT, radiusRB, radiusRB, radiusLB, radiusLB});
        return gradientDrawable;
    }

    public static Drawable getRoundRectBorderDrawable(int bgColor, float radius, int borderWidth, int borderColor){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        // setStroke draws a border borderWidth thick in borderColor over the bgColor fill,
        // following the same corner radius.
        gradientDrawable.setStroke(borderWidth,borderColor);
        return gradientDrawable;
    }

    public static Drawable getRoundRectBorderDrawable(int bgColor, float radiusLT, float radiusRT, float radiusLB, float radiusRB, int borderWidth, int borderColor){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadii(new float[]{radiusLT, radiusLT, radiusRT, radiusRT, radiusRB, radiusRB, radiusLB, radiusLB});
        gradientDrawable.setStroke(borderWidth,borderColor);
        return gradientDrawable;
    }

    //简单的圆角矩形背景
    public static Drawable getRoundRectDrawable(int bgColor,float radius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    //按钮背景
    public static Drawable getButtonDrawable(int normalColor,int pressedColor){
        // The default radius is ScreenUtil.getPixelWith750(5).
        return getButtonDrawable(normalColor,pressedColor,ScreenUtil.getPixelWith750(5));
    }

    public static Drawable getButtonDrawable(int normalColor,int pressedColor,float radius){
        StateListDrawable btnBgDrawable = new StateListDrawable();
        //实色
        btnBgDrawable.addState(new int[]{android.R.attr.state_pressed}, getRoundRectDrawable(pressedColor, radius));
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must stay after the pressed entry, or the pressed color would never show.
        btnBgDrawable.addState(new int[]{}, getRoundRectDrawable(normalColor, radius));
        return btnBgDrawable;
    }

    //简单的圆角矩形背景
    public static Drawable getRoundRectDrawable2(int bgColor,float radius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    //按钮背景
    public static Drawable getButtonDrawable2(int normalColor,int pressedColor){
        return getButtonDrawable2(normalColor,pressedColor,ScreenUtil.getPixelWith750(5));
    }

    public static Drawable getButtonDrawable2(int normalColor,int pressedColor,float radius){
        // When pressed, the button shows a solid pressedColor rounded rect. Otherwise it shows a
        // white fill with a 1-dip outline in normalColor, and both use the same radius.
        StateListDrawable btnBgDrawable = new StateListDrawable();
        //实色
        btnBgDrawable.addState(new int[]{android.R.attr.state_pressed}, getRoundRectDrawable(pressedColor, radius));
        //空心边框
        btnBgDrawable.addState(new int[]{}, getRoundRectBorderDrawable(0xffffffff, radius, ScreenUtil.dip2px(1), normalColor));
        return btnBgDrawable;
    }

    //着色
    public static void setTint(Drawable drawable, int tint) {
        if(drawable == null){
            return;
        }
        // SRC_ATOP paints the tint only over the drawable's existing pixels and keeps their alpha,
        // so the shape stays the same and only its colors are replaced. A null drawable is left
        // alone.
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
    }

    public static Drawable createDrawableFromZip(File zipFile, String entryName) {
        Drawable drawable = null;
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile);
            // A missing entry returns null, and the finally block still closes the zip on that
            // early return.
            ZipEntry ze = zf.getEntry(entryName);
            if (ze == null) {
                return null;
            }
            InputStream inputStream = zf.getInputStream(ze);
            // The drawable is decoded here, before finally closes the ZipFile, which also closes
            // the streams taken from it. An IOException leaves drawable null.
            drawable = Drawable.createFromStream(inputStream, entryName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zf);
        }
        return drawable;
    }

    public static Bitmap getImageFromAssetsFile(String zipFileName, String entryName) {
        Bitmap image = null;
        ZipFile zf = null;
        try {
            // zipFileName is a file-system path to a zip archive. The steps match
            // createDrawableFromZip, but the entry is decoded to a Bitmap, which is null if
            // BitmapFactory cannot decode it.
            File zipFile = new File(zipFileName);
            zf = new ZipFile(zipFile);
            ZipEntry ze = zf.getEntry(entryName);
            if (ze == null) {
                return null;
            }
            InputStream inputStream = zf.getInputStream(ze);
            image = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zf);
        }
        return image;
    }

    public static Drawable loadImageFromAsserts(Context ctx, String fileName){
        Drawable d = null;
        try {
            // The file is read from the app's assets. Any Exception, and also an OutOfMemoryError
            // while decoding, is caught, so the result is null rather than a crash.
            InputStream is = ctx.getResources().getAssets().open(fileName);
            d = Drawable.createFromStream(is,null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return d;
    }

    private static void closeQuietly(ZipFile zf) {
        // zf is null when the ZipFile constructor threw, so both zip loaders can call this from
        // finally without checking.
        if (zf == null) {
            return;
        }
        try {
            zf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
