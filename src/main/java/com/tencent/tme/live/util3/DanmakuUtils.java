/*
 * Helpers for danmaku items held as ViewNode objects. renderLayout rasterizes one node into a
 * bitmap cached in a TouchState, reusing it across calls and tiling it on hardware-accelerated
 * hosts. isCollision decides whether two items of the same type conflict from start times, an
 * interval, fixed flags and, for types other than 4 and 5, the geometric test in isOverlapping.
 * setText and isSameText handle an item's text and its split lines.
 */
package com.tencent.tme.live.util3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.tme.live.node.HostView;
import com.tencent.tme.live.node.NodeRenderer;
import com.tencent.tme.live.node.ViewNode;
import com.tencent.tme.live.render.ListHost;
import com.tencent.tme.live.render.TouchPoint;
import com.tencent.tme.live.render.TouchState;

import java.lang.reflect.Array;

public class DanmakuUtils {

    public static TouchState renderLayout(ViewNode root, HostView editorView, TouchState state, int bitDepth) {
        TouchPoint bmpInfo;

        // A null state gets a fresh TouchState, so callers should keep the returned object to
        // reuse its bitmap on the next call.
        if(state == null) {
            state = new TouchState();
        }

        int viewWidth = (int)Math.ceil(((double)root.width));
        int viewHeight = (int)Math.ceil(((double)root.height));
        ListHost inputView = (ListHost)editorView;
        int viewDensity = inputView.density;

        // A new bitmap is allocated only when the node outgrows the cached one in either dimension
        // or none exists; a smaller node reuses the larger bitmap.
        if(viewWidth > state.point.width || viewHeight > state.point.height || state.point.bitmap == null) {
            if(state.point.bitmap != null) {
                state.point.recycle();
            }

            state.point.width = viewWidth;
            state.point.height = viewHeight;
            Bitmap.Config bmpConfig = Bitmap.Config.ARGB_4444;
            // Only a bitDepth of 32 selects ARGB_8888; any other value uses ARGB_4444.
            if(bitDepth == 32) {
                bmpConfig = Bitmap.Config.ARGB_8888;
            }

            state.point.bitmap = Bitmap.createBitmap(viewWidth, viewHeight, bmpConfig);
            if(viewDensity > 0) {
                state.point.density = viewDensity;
                state.point.bitmap.setDensity(viewDensity);
            }

            if(state.point.canvas == null) {
                state.point.canvas = new Canvas(state.point.bitmap);
                state.point.canvas.setDensity(viewDensity);
            }
            else {
                state.point.canvas.setBitmap(state.point.bitmap);
            }
        }
        else {
            state.point.bitmap.eraseColor(0);
            state.point.canvas.setBitmap(state.point.bitmap);
            state.point.prepare();
        }

        // Byte size of the whole cached bitmap, which can exceed the node's own area when an
        // earlier, larger bitmap is reused.
        state.byteCount = state.point.bitmap.getRowBytes() * state.point.bitmap.getHeight();
        bmpInfo = state.point.bitmap == null ? null : state.point;
        if(bmpInfo != null) {
            ((NodeRenderer)editorView).drawNode(root, bmpInfo.canvas, 0, 0, true);
            if(editorView.isHardwareAccelerated()) {
                ListHost scrollerView = (ListHost)editorView;
                viewWidth = scrollerView.viewWidth;
                viewHeight = scrollerView.viewHeight;
                int maxWidth = scrollerView.maxWidth;
                int maxHeight = scrollerView.maxHeight;
                bmpInfo.prepare();
                if(bmpInfo.width > 0 && bmpInfo.height > 0) {
                    // split an oversized cache bitmap into tiles that the hardware canvas can draw
                    if(bmpInfo.bitmap != null && (bmpInfo.width > maxWidth || bmpInfo.height > maxHeight)) {
                        // Tile size is capped by the smaller of the host's maximum and its
                        // viewWidth or viewHeight.
                        viewWidth = Math.min(maxWidth, viewWidth);
                        viewHeight = Math.min(maxHeight, viewHeight);
                        // Ceiling division: with width 3000 and a tile limit of 1080, 3000/1080 is
                        // 2 with remainder 840, so 3 tiles across, each 3000/3 = 1000 wide.
                        // Despite the names, rows counts tiles across and columns counts tiles
                        // down.
                        int rows = bmpInfo.width / viewWidth + (bmpInfo.width % viewWidth == 0 ? 0 : 1);
                        int columns = bmpInfo.height / viewHeight + (bmpInfo.height % viewHeight == 0 ? 0 : 1);
                        int tileWidth = bmpInfo.width / rows;
                        int tileHeight = bmpInfo.height / columns;
                        Bitmap[][] bmpTiles = (Bitmap[][]) Array.newInstance(Bitmap.class, new int[]{columns, rows});
                        if(bmpInfo.canvas == null) {
                            bmpInfo.canvas = new Canvas();
                            if(bmpInfo.density > 0) {
                                bmpInfo.canvas.setDensity(bmpInfo.density);
                            }
                        }

                        Rect srcRect = new Rect();
                        Rect destRect = new Rect();
                        for(int tileY = 0; tileY < columns; ++tileY) {
                            for(int tileX = 0; tileX < rows; ++tileX) {
                                bmpTiles[tileY][tileX] = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
                                if(bmpInfo.density > 0) {
                                    bmpTiles[tileY][tileX].setDensity(bmpInfo.density);
                                }

                                bmpInfo.canvas.setBitmap(bmpTiles[tileY][tileX]);
                                int srcLeft = tileX * tileWidth;
                                int srcTop = tileY * tileHeight;
                                srcRect.set(srcLeft, srcTop, srcLeft + tileWidth, srcTop + tileHeight);
                                destRect.set(0, 0, bmpTiles[tileY][tileX].getWidth(), bmpTiles[tileY][tileX].getHeight());
                                bmpInfo.canvas.drawBitmap(bmpInfo.bitmap, srcRect, destRect, null);
                            }
                        }

                        // Points the canvas back at the full bitmap so later drawing through this
                        // state targets it and not the last tile.
                        bmpInfo.canvas.setBitmap(bmpInfo.bitmap);
                        bmpInfo.tiles = bmpTiles;
                    }
                }
            }
        }

        return state;
    }

    public static boolean isOverlapping(HostView host, ViewNode node1, ViewNode node2, long time) {
        float[] coordi1 = node1.getCoordinates(host, time);
        float[] coordi2 = node2.getCoordinates(host, time);
        boolean bOverlap = false;
        if(coordi1 != null && coordi2 != null) {
            int nodeType = node1.getType();
            if(nodeType == node2.getType()) {
                // Coordinates are read only at elements 0 and 2, and null from either node means
                // no overlap. Type 1 overlaps when node2's element 0 is below node1's element 2,
                // type 6 when node2's element 2 exceeds node1's element 0, and other types never
                // overlap here.
                if(nodeType == 1) {
                    if(coordi2[0] < coordi1[2]) {
                        bOverlap = true;
                    }
                }
                else if(nodeType == 6 && coordi2[2] > coordi1[0]) {
                    bOverlap = true;
                }
            }
        }

        return bOverlap;
    }

    public static boolean isCollision(HostView host, ViewNode node1, ViewNode node2, long interval, long time) {
        boolean bCollision = false;
        int nodeType = node1.getType();
        if(nodeType != node2.getType()) {
            return false;
        }

        if(node1.isHidden()) {
            return false;
        }

        long timeDiff = node2.getStartTime() - node1.getStartTime();
        // node2 starting at or before node1 counts as a collision right away, skipping the
        // interval, fixed and overlap checks.
        if(timeDiff <= 0) {
            return true;
        }

        // Example: starts of 1000 and 1500 with interval 3000 give a gap of 500, so the checks
        // continue; an interval of 500 or less returns false.
        if(Math.abs(timeDiff) >= interval) {
            return false;
        }

        // A fixed flag on either node means no collision; types 4 and 5 collide whenever both are
        // unfixed and within the interval.
        if(!node1.isFixed() && !node2.isFixed()) {
            if(nodeType != 5 && nodeType != 4) {
                if(DanmakuUtils.isOverlapping(host, node1, node2, time)
                        || DanmakuUtils.isOverlapping(host, node1, node2, node1.getStartTime() + node1.timing.offset)) {
                    bCollision = true;
                }
            }
            else {
                bCollision = true;
            }
        }

        return bCollision;
    }

    public static void setText(ViewNode item, CharSequence text) {
        item.text = text;
        if(!TextUtils.isEmpty(text)) {  // split on literal "/n" line markers
            // The -1 limit keeps trailing empty pieces, so "a/nb/n" gives "a", "b" and ""; text
            // without the marker, or a single piece, leaves lines as it was.
            if(text.toString().contains("/n")) {
                String[] vLines = String.valueOf(item.text).split("/n", -1);
                if(vLines.length > 1) {
                    item.lines = vLines;
                }
            }
        }
    }

    public static final boolean isSameText(ViewNode first, ViewNode second) {
        boolean bSame = false;
        if(first == second) {
            return bSame;
        }

        // Two distinct nodes match when they share the same text reference, including both being
        // null, or when first's non-null text equals second's.
        if(first.text == second.text) {
            return true;
        }
        else if(first.text != null && first.text.equals(second.text)) {
            return true;
        }

        return bSame;
    }

}
