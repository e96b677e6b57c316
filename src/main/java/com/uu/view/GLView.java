package com.uu.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.view.datamanage.DataLayer;
import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.LevelManage;
import com.uu.view.datamanage.PolygonLayer;
import com.uu.view.datamanage.TeleEEyeLayer;
import com.uu.view.datamanage.TeleGasStation;
import com.uu.view.datamanage.TeleMapLayer;
import com.uu.view.datamanage.TileCell;
import com.uu.view.datamanage.TileKey;
import com.uu.view.datamanage.label.Projection;
import com.uu.view.datamanage.label.RenderLayer;
import com.uu.view.datamanage.label.TextLayer;
import com.uu.view.model.StyleLayer;
import com.uu.view.model.StyleManager;
import com.uu.view.shader.CircleProgram;
import com.uu.view.shader.PolygonProgram;
import com.uu.view.shader.PolylineProgram;
import com.uu.view.shader.ShaderProgram;
import com.uu.view.shader.TextureProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map surface. Each frame it works out the tiles in view, asks for those not yet loaded,
 * and draws the loaded tiles' layers and the overlays with the shader programs.
 */
public class GLView extends GLSurfaceView {

    /**
     * Where the map looks: centre, level (metres per pixel), its zoom, rotation (degrees), and
     * the bounds of the screen.
     */
    public static class MapStatus {
        public GeoPoint center = new GeoPoint((int) (39.9087 * 9216000), (int) (116.3975 * 9216000));
        public double level = 10;
        public double zoom = zoomOf(10);
        public float rotation;
        public GeoRect screenBounds = new GeoRect();
    }

    public final MapStatus status = new MapStatus();
    // The layers all maps share (e-eye, gas stations and the like) show on this map while true.
    public volatile boolean layersVisible = true;
    protected final DrawParams params = new DrawParams();
    protected final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();

    private final PolylineProgram polylineProgram = new PolylineProgram();
    private final PolygonProgram polygonProgram = new PolygonProgram();
    private final TextureProgram textureProgram = new TextureProgram();
    private final CircleProgram circleProgram = new CircleProgram();

    public GLView(Context context) {
        this(context, null);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new MapRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        DataManager.views.add(this);
    }

    // the web-map zoom of a level in metres per pixel
    public static double zoomOf(double level) {
        return Math.log(156543.03392 / level) / Math.log(2);
    }

    @Override
    protected void onDetachedFromWindow() {
        DataManager.views.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     * Sets the frame's parameters from the status and asks for the tiles in view that are not
     * loaded; returns the loaded tiles in view.
     */
    public final synchronized List<TileCell> prepareFrame() {
        params.set(status.center, status.level, status.rotation, status.zoom, getWidth(), getHeight());
        status.screenBounds = params.viewBounds;
        GeoRect bounds = params.viewBounds;
        byte level = params.currentLevel.level;
        int tileWidth = params.currentLevel.tileWidth;
        int tileHeight = params.currentLevel.tileHeight;
        int west = Math.floorDiv(bounds.getLeft() - 184320000, tileWidth);
        int south = Math.floorDiv(bounds.getBottom(), tileHeight);
        int east = Math.floorDiv(bounds.getRight() - 184320000, tileWidth);
        int north = Math.floorDiv(bounds.getTop(), tileHeight);
        TileKey origin = new TileKey();
        origin.level = level;
        origin.column = west;
        origin.row = south;
        Projection.setOrigin(origin);
        List<TileCell> cells = new ArrayList<TileCell>();
        for (int column = west; column <= east; column++) {
            for (int row = south; row <= north; row++) {
                TileKey key = new TileKey();
                key.level = level;
                key.column = column;
                key.row = row;
                try {
                    TileCell cell = DataManager.cache.addPending(key);
                    request(cell);
                    cells.add(cell);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return cells;
    }

    // Asks for the kinds of data the tile lacks.
    private static void request(TileCell cell) {
        List<String> names = new ArrayList<String>();
        for (DataLayer layer : DataManager.cache.layersOf(cell)) {
            names.add(layer.getName());
        }
        if (!names.contains("TeleMap")) {
            new TeleMapLayer(cell.key).addToView();
        }
        if (DataManager.eEyeManager != null && ViewModule.getInstance().isEEyeEnabled() && TeleEEyeLayer.isValidLevel(cell.key) && !names.contains("TeleEEye")) {
            new TeleEEyeLayer(cell.key).addToView();
        }
        if (DataManager.gasStationManager != null && ViewModule.getInstance().isGasStationEnabled() && TeleGasStation.isGasStationBlock(cell.key) && !names.contains("TeleGasStation")) {
            new TeleGasStation(cell.key).addToView();
        }
    }

    /**
     * Redraws the map: the tiles in view are asked for now, and a frame is drawn.
     */
    public void refresh() {
        // Projection's origin is shared by every map, so all maps take the same lock to set it.
        synchronized (GLView.class) {
            prepareFrame();
        }
        requestRender();
    }

    private class MapRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // a new GL context: textures are uploaded again and the programs bound
            DataManager.loadCount++;
            ShaderProgram.resetCurrentProgram();
            polylineProgram.bindLocations(getResources());
            polygonProgram.bindLocations(getResources());
            textureProgram.bindLocations(getResources());
            circleProgram.bindLocations(getResources());
            params.lineShader.widthHandle = polylineProgram.zoomHandle;
            params.lineShader.positionHandle = polylineProgram.positionHandle;
            params.lineShader.offsetHandle = polylineProgram.offsetHandle;
            params.lineShader.normalHandle = polylineProgram.offsetHandle;
            params.lineShader.colorHandle = polylineProgram.colorHandle;
            params.lineShader.styleHandle = polylineProgram.colorHandle;
            params.polyline.widthLoc = polylineProgram.zoomHandle;
            params.polyline.colorLoc = polylineProgram.colorHandle;
            params.polyline.positionLoc = polylineProgram.positionHandle;
            params.polyline.normalLoc = polylineProgram.offsetHandle;
            params.polygon.positionLoc = polygonProgram.positionHandle;
            params.textureShader.positionHandle = textureProgram.positionHandle;
            params.textureShader.offsetHandle = textureProgram.offsetHandle;
            params.textureShader.normalHandle = textureProgram.offsetHandle;
            params.textureShader.texCoordHandle = textureProgram.textureCoordHandle;
            params.textureShader.widthHandle = textureProgram.zoomHandle;
            params.textureShader.scaleHandle = textureProgram.zoomHandle;
            params.textureShader.styleHandle = textureProgram.typeHandle;
            params.marker.colorLoc = circleProgram.colorHandle;
            params.marker.capacityLoc = circleProgram.countHandle;
            params.marker.opacityLoc = circleProgram.radiusHandle;
            params.marker.offsetLoc = circleProgram.circleCenterHandle;
            params.marker.vertexLoc = circleProgram.cornerIndexHandle;
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (GLView.class) {
                List<TileCell> cells = prepareFrame();
                GLES20.glClearColor(0.93f, 0.92f, 0.89f, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                if (!StyleManager.isLoaded()) {
                    return;
                }
                List<RenderLayer> layers = new ArrayList<RenderLayer>();
                List<TextLayer> labels = new ArrayList<TextLayer>();
                DataManager.lock.lock();
                try {
                    for (TileCell cell : cells) {
                        for (DataLayer layer : DataManager.cache.layersOf(cell)) {
                            collect(layer, layers, labels);
                        }
                    }
                    Collections.sort(layers, RenderLayer.ORDER);
                    for (RenderLayer layer : layers) {
                        draw(layer);
                    }
                    textureProgram.activate();
                    for (TextLayer label : labels) {
                        setMatrix(textureProgram, label.source);
                        label.drawLabels(params);
                    }
                    for (Overlay overlay : overlays) {
                        overlay.draw(params);
                    }
                } finally {
                    DataManager.lock.unlock();
                }
                DataManager.clearCache();
            }
        }
    }

    private void collect(DataLayer layer, List<RenderLayer> layers, List<TextLayer> labels) {
        if (layer instanceof TeleMapLayer) {
            for (com.uu.view.datamanage.DataBlockParser section : ((TeleMapLayer) layer).sections) {
                layers.addAll(section.items);
                labels.addAll(section.overlays);
            }
        } else if (layer instanceof TeleEEyeLayer && layersVisible && ViewModule.getInstance().isEEyeEnabled() && ((TeleEEyeLayer) layer).renderer != null) {
            labels.add(((TeleEEyeLayer) layer).renderer);
        } else if (layer instanceof TeleGasStation && layersVisible && ViewModule.getInstance().isGasStationEnabled() && ((TeleGasStation) layer).loader != null) {
            labels.add(((TeleGasStation) layer).loader);
        }
    }

    // Draws a tile's lines and areas, once for each of its styles.
    private void draw(RenderLayer layer) {
        if (layer instanceof PolygonLayer) {
            polylineProgram.activate();
            setMatrix(polylineProgram, layer.source);
            PolygonLayer lines = (PolygonLayer) layer;
            StyleLayer style = lines.pickFeature(params.scale);
            if (style != null && style.applyColor(polylineProgram.colorHandle, false)) {
                lines.draw(params, style.getLineWidth() * (float) params.lineScale);
            }
        } else if (layer instanceof com.uu.view.datamanage.label.PolygonLayer) {
            polygonProgram.activate();
            setMatrix(polygonProgram, layer.source);
            ((com.uu.view.datamanage.label.PolygonLayer) layer).draw(params);
        }
    }

    /**
     * Tile units to screen: the tile's offset from the view's first tile, then the map's centre,
     * rotation and resolution.
     */
    private void setMatrix(ShaderProgram program, TileKey tile) {
        TileKey center = TileKey.fromGeoPointAtLevel(tile.level, status.center);
        android.graphics.PointF local = center.toTilePoint(status.center);
        float units = (float) (params.currentLevel.tileWidth / 2560.0 * 30 / 255.0 / status.level);
        Matrix.setIdentityM(program.mvpMatrix, 0);
        Matrix.orthoM(program.projectionMatrix, 0, -getWidth() / 2f, getWidth() / 2f, -getHeight() / 2f, getHeight() / 2f, -1, 1);
        Matrix.scaleM(program.mvpMatrix, 0, program.projectionMatrix, 0, units, units, 1);
        GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, program.mvpMatrix, 0);
        GLES20.glUniform3f(program.centerHandle, local.x + (center.column - tile.column) * 255f,
                local.y + (center.row - tile.row) * 215.73001f, 0);
        GLES20.glUniform1f(program.angleHandle, (float) Math.toRadians(status.rotation));
        GLES20.glUniform3f(program.startHandle, 0, 0, 0);
    }
}
