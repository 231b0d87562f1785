/*
 * Runs a live wallpaper that shows a loading quad until a far scanner layer and a near drops layer
 * have both loaded. After that it draws both layers and an optional settings button.
 * onSurfaceCreated compiles every shader program and builds the layers. setOffsetsEnabled then
 * copies the shared preferences into the layers: theme textures, colours, speeds, drop count and
 * button layout. It does nothing until initialized is true. Each frame turns scroll progress into
 * a horizontal camera position and places the button relative to it. Taps are unprojected into the
 * button's space for a hit test, and touches into the wave layer to add drops. An orientation
 * change rebuilds the layers at the new size.
 */
package com.quatevo.wallpaper.synergy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.quatevo.leengl.gesture.ScrollGestureListener;
import com.quatevo.leengl.util.Projection;
import com.quatevo.leengl.util.ResourceReader;
import com.quatevo.leengl.util.ShaderUtils;
import com.quatevo.wallpaper.synergy.preferences.ThemeColorPickerPreference;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer extends com.quatevo.leengl.wallpaper.WallpaperRenderer {

    private SharedPreferences prefs;

    /**
     * Holds 11 linked programs. The whole array goes to the wave layer, and entry 0 is also its
     * first render mode.
     */
    private int emissionPrograms[];
    private int planeProgram;
    private int lineVerticalProgram;
    private int lineHorizontalProgram;
    private int multitexProgram;
    private DropsRenderable waveLayer;
    private TrailRenderable lineLayer;
    private LoadingQuad planeLayer;
    private SettingsButton settingsButton;

    /**
     * Set only at the end of onSurfaceCreated. setOffsetsEnabled dereferences every layer, so it
     * must skip its work until then.
     */
    private boolean initialized = false;
    private String theme;

    private boolean landscape = false;
    /**
     * Button anchors in world units, measured from the camera's x. The signs of the anchors are
     * chosen by buttonPosition in onDrawFrame.
     */
    private float portraitButtonX = 1.35f;
    private float portraitButtonY = 1.90f;
    private float landscapeButtonX = 3.35f;
    private float landscapeButtonY = 1.90f;

    /**
     * Each adjustment is the preference step times a tenth of the button's size. Example:
     * h_adjustment 3 on a 0.5-wide button gives 0.15.
     */
    private float hAdjustPx = 0f;
    private float vAdjustPx = 0f;

    private boolean showDirectButton;
    private String buttonPosition;

    public WallpaperRenderer(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Store default colours for every colour preference that is not set yet
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // Each colour preference is a ';'-separated list of entries. Scanner entries have the
            // form theme|ARGB hex, and wave entries have the form theme|ARGB hex|enabled.
            // Scanner_color is replaced only when it equals the placeholder. Wave slots are
            // replaced when their value ends with it.
            if (prefs.getString("scanner_color", "default").equals("default")) {
                editor.putString("scanner_color", "info|FF04E1FF;techno|FFFDAA56;nature|FFAAF4FF;chemistry|FF00FFD0;space|FF98DBFF;heart|FFACF7FE");
            }
            if (prefs.getString("wave_color0", "default").endsWith("default")) {
                editor.putString("wave_color0", "info|FFF1FFA9|true;techno|FF97F6FF|true;nature|FF8FFFA4|true;chemistry|FFFEAEF9|true;space|FF00E9FF|true;heart|FFFF3E3E|true");
            }
            if (prefs.getString("wave_color1", "default").endsWith("default")) {
                editor.putString("wave_color1", "info|FF56FF9E|true;techno|FFFFFCA6|true;nature|FFF1FFB2|true;chemistry|FFFFF69B|true;space|FFFCFF87|true;heart|FF1FFFEC|true");
            }
            if (prefs.getString("wave_color2", "default").endsWith("default")) {
                editor.putString("wave_color2", "info|FF56EBFF|true;techno|FFB8FFBC|true;nature|FFC4FEFF|true;chemistry|FF00FFFF|true;space|FF00FFDC|true;heart|FFFF8611|true");
            }
            if (prefs.getString("wave_color3", "default").endsWith("default")) {
                editor.putString("wave_color3", "info|FFFDAFAF|true;techno|FFFFC176|true;nature|FFFFBA78|true;chemistry|FFFF5656|true;space|FFFFCC3E|true;heart|FF16FF5C|true");
            }
            if (prefs.getString("wave_color4", "default").endsWith("default")) {
                editor.putString("wave_color4", "info|FFB7C3FF|true;techno|FFFF9A9A|true;nature|FF6BFF52|true;chemistry|FF00D7FF|true;space|FF68FF67|true;heart|FFFF20F3|true");
            }
            if (prefs.getString("wave_color5", "default").endsWith("default")) {
                // Slots 5 to 9 start disabled for every theme, so by default only slots 0 to 4
                // give colours.
                editor.putString("wave_color5", "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
            }
            if (prefs.getString("wave_color6", "default").endsWith("default")) {
                editor.putString("wave_color6", "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
            }
            if (prefs.getString("wave_color7", "default").endsWith("default")) {
                editor.putString("wave_color7", "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
            }
            if (prefs.getString("wave_color8", "default").endsWith("default")) {
                editor.putString("wave_color8", "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
            }
            if (prefs.getString("wave_color9", "default").endsWith("default")) {
                editor.putString("wave_color9", "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
            }
        }finally {
            // Runs in finally, so any defaults already put are still written even if a later
            // getString throws, for example on a value stored with another type.
            editor.commit();
        }
    }

    /**
     * Needs the line programs from createLineShaders. If the view is null, lineLayer keeps its
     * previous value.
     */
    private void createLineLayer(boolean landscape) {
        GLSurfaceView parentView = getView();

        if(parentView != null) {
            lineLayer = new TrailRenderable(parentView, landscape);
            lineLayer.setTrailRegion(
                    lineHorizontalProgram,
                    lineVerticalProgram,
                    lineHorizontalProgram,
                    lineVerticalProgram
            );
        }
    }

    private void createWaveLayer(boolean landscape) {
        GLSurfaceView parentView = getView();

        if(parentView != null) {
            waveLayer = new DropsRenderable(parentView, landscape);
            waveLayer.setPrograms(emissionPrograms);
            // Fails if createEmissionShaders has not filled emissionPrograms yet.
            waveLayer.setRenderMode(emissionPrograms[0]);
        }
    }

    private void createSettingsButton(boolean landscape) {
        GLSurfaceView parentView = getView();

        if (parentView != null) {
            settingsButton = new SettingsButton(parentView, landscape);
            // Needs multitexProgram, so createMultitexShader must run first.
            settingsButton.setProgram(multitexProgram);
        }
    }

    /**
     * Reloads textures when no theme is loaded yet, when the stored theme differs, or when forced.
     * Example: the prefs say "space" while theme is "info", so the space textures are loaded. An
     * unknown theme string still updates theme but sets no textures.
     */
    private void applyTheme(boolean force) {
        String newTheme = prefs.getString("theme", "info");
        if (theme == null || !theme.equals(newTheme) || force) {
            lineLayer.renderQuad(0);
            waveLayer.renderQuad(0);
            waveLayer.renderQuad(1);
            theme = newTheme;

            // Each branch gives far quad 0 an image plus a mask, with textureCount 2, and gives
            // each of the two near quads one alpha texture.
            if(theme.equals("info")) {
                lineLayer.setTextures(0, new String[]{"Background/Far/info_far.pkm", "Background/Far/info_far_mask.pkm"});
                ((SizedQuad) (lineLayer.getQuad(0))).textureCount = 2;
                waveLayer.setTextures(0, new String[]{"Background/Near/info_near1_alpha.pkm"});
                waveLayer.setTextures(1, new String[]{"Background/Near/info_near2_alpha.pkm"});
            }
            if(theme.equals("techno")) {
                lineLayer.setTextures(0, new String[]{"Background/Far/techno_far.pkm", "Background/Far/techno_far_mask.pkm"});
                ((SizedQuad) (lineLayer.getQuad(0))).textureCount = 2;
                waveLayer.setTextures(0, new String[]{"Background/Near/techno_near1_alpha.pkm"});
                waveLayer.setTextures(1, new String[]{"Background/Near/techno_near2_alpha.pkm"});
            }
            if(theme.equals("nature")) {
                lineLayer.setTextures(0, new String[]{"Background/Far/nature_far.pkm", "Background/Far/nature_far_mask.pkm"});
                ((SizedQuad) (lineLayer.getQuad(0))).textureCount = 2;
                waveLayer.setTextures(0, new String[]{"Background/Near/nature_near1_alpha.pkm"});
                waveLayer.setTextures(1, new String[]{"Background/Near/nature_near2_alpha.pkm"});
            }
            if(theme.equals("chemistry")) {
                lineLayer.setTextures(0, new String[]{"Background/Far/chemistry_far.pkm", "Background/Far/chemistry_far_mask.pkm"});
                ((SizedQuad) (lineLayer.getQuad(0))).textureCount = 2;
                waveLayer.setTextures(0, new String[]{"Background/Near/chemistry_near1_alpha.pkm"});
                waveLayer.setTextures(1, new String[]{"Background/Near/chemistry_near2_alpha.pkm"});
            }
            if(theme.equals("space")) {
                lineLayer.setTextures(0, new String[]{"Background/Far/space_far.pkm", "Background/Far/space_far_mask.pkm"});
                ((SizedQuad) (lineLayer.getQuad(0))).textureCount = 2;
                waveLayer.setTextures(0, new String[]{"Background/Near/space_near1_alpha.pkm"});
                waveLayer.setTextures(1, new String[]{"Background/Near/space_near2_alpha.pkm"});
            }
            if(theme.equals("heart")) {
                lineLayer.setTextures(0, new String[]{"Background/Far/heart_far.pkm", "Background/Far/heart_far_mask.pkm"});
                ((SizedQuad) (lineLayer.getQuad(0))).textureCount = 2;
                waveLayer.setTextures(0, new String[]{"Background/Near/heart_near1_alpha.pkm"});
                waveLayer.setTextures(1, new String[]{"Background/Near/heart_near2_alpha.pkm"});
            }
        }
    }

    private void reloadTheme(boolean force) {
        applyTheme(force);
    }

    private void updateScannerSpeed(boolean force) {
        // Higher speeds give shorter fades. Default 6 gives 7000, 12 gives 1000, and 13 gives 0.
        final int realValue = (13 - prefs.getInt("scanner_speed", 6)) * 1000;
        if (lineLayer.getFadeDuration() != realValue || force) {
            lineLayer.setFadeDuration(realValue);
        }
    }

    /**
     * Both programs use the same vertex source but compile it separately. They differ only in
     * their fragment shader.
     */
    private void createLineShaders() {
        int vertexShader;
        int fragmentShader;
        vertexShader =
                ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.line_effect_vs));

        fragmentShader =
                ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.vertical_line_effect_fs));

        lineVerticalProgram =
                ShaderUtils.linkProgram(vertexShader, fragmentShader);

        vertexShader =
                ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.line_effect_vs));

        fragmentShader =
                ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.horizontal_line_effect_fs));

        lineHorizontalProgram =
                ShaderUtils.linkProgram(vertexShader, fragmentShader);
    }

    private void updateWaveNumber(boolean force) {
        // Compared with the current maximum, so the drop count is pushed only on a difference or
        // when forced.
        final int realValue = prefs.getInt("wave_number", 5);
        if (waveLayer.getMaxDrops() != realValue || force) {
            waveLayer.setMaxDrops(realValue);
        }
    }

    private void createEmissionShaders() {
        // Slot 0 uses emission_effect_0_fs. Slots 1 to 10 are filled by the loop below.
        emissionPrograms = new int[11];
        int vertexShader;
        int fragmentShader;
        vertexShader =
                ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.emission_effect_vs));

        fragmentShader =
                ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.emission_effect_0_fs));

        emissionPrograms[0] =
                ShaderUtils.linkProgram(vertexShader, fragmentShader);

        for (int i = 1; i < 11; i++) {
            vertexShader =
                    ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(
                            getContext(), R.raw.emission_effect_vs));

            // The remaining fragment shaders have consecutive raw resource ids
            fragmentShader =
                    ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(
                            getContext(), 2131034113 + (i - 1)));

            emissionPrograms[i] =
                    ShaderUtils.linkProgram(vertexShader, fragmentShader);
        }
    }

    private void createMultitexShader() {
        int vertexShader;
        int fragmentShader;
        vertexShader =
                ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.simple_multitex_plane_vs));

        fragmentShader =
                ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.simple_multitex_plane_fs));

        multitexProgram =
                ShaderUtils.linkProgram(vertexShader, fragmentShader);
    }

    private void createPlaneShader() {
        int vertexShader;
        int fragmentShader;
        vertexShader =
                ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.simple_plane_vs));

        fragmentShader =
                ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(
                        getContext(), R.raw.simple_plane_fs));

        planeProgram =
                ShaderUtils.linkProgram(vertexShader, fragmentShader);
    }

    /**
     * Uses planeProgram, so createPlaneShader must come first.
     */
    private void createPlaneLayer() {
        GLSurfaceView parentView = getView();

        if(parentView != null) {
            planeLayer = new LoadingQuad(parentView);
            planeLayer.setProgram(planeProgram);
        }
    }

    /**
     * Applies the current theme's scanner colour. Channels go from 0–255 to 0–1 and alpha is fixed
     * at 1, so red 255 becomes 1.0. With no matching entry, the highlight is left unchanged. If a
     * theme appears twice, the last entry wins. theme must already be set by applyTheme.
     */
    private void applyScannerColor() {
        String tmpArray = prefs.getString("scanner_color", "info|FF000000;techno|FF000000;nature|FF000000;chemistry|FF000000;space|FF000000;heart|FF000000");
        String[] color = tmpArray.split("\\;");
        for (String aColor : color) {
            String[] tmpColor = aColor.split("\\|"); //get theme and color
            if (tmpColor[0].equals(theme)) {
                int intColor = ThemeColorPickerPreference.parseHexColor(tmpColor[1]);
                int red = Color.red(intColor);
                int green = Color.green(intColor);
                int blue = Color.blue(intColor);
                lineLayer.setHighlightColor(new float[]{(float) red / 255, (float) green / 255, (float) blue / 255, 1f});
            }
        }
    }

    private void updateWaveSpeed() {
        int value = prefs.getInt("wave_speed", 7);
        // The default 7 gives (13 - 7) * 500 = 3000. A higher speed gives a shorter duration.
        waveLayer.setDropDuration((13 - value) * 500);
    }

    /**
     * "random" turns on random colours. "predefined" builds a list from all ten slots, taking only
     * the enabled entries for the current theme, so the list may be empty. Any other mode turns
     * random colours off and leaves the list as it was.
     */
    private void applyWaveColors() {
        String mode = prefs.getString("wave_color_mode", "predefined");
        waveLayer.setUseRandomColors(mode.equals("random"));
        if (mode.equals("predefined")) {

            ArrayList<float[]> list = new ArrayList<float[]>();
            for (int i = 0; i < 10; i++) {
                String tmpArray = prefs.getString("wave_color" + i, "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
                String[] color = tmpArray.split("\\;");
                for (String anArray : color) {
                    String[] tmpColor = anArray.split("\\|"); //get theme, color and state
                    if (tmpColor[0].equals(theme) && Boolean.parseBoolean(tmpColor[2])) {
                        int intColor = ThemeColorPickerPreference.parseHexColor(tmpColor[1]);
                        float red = (float) Color.red(intColor) / 255;
                        float green = (float) Color.green(intColor) / 255;
                        float blue = (float) Color.blue(intColor) / 255;
                        list.add(new float[]{red, green, blue, 1f});
                    }
                }
            }
            waveLayer.setColorList(list);
        }
    }

    private void updateButtonLayout(){
        this.showDirectButton = prefs.getBoolean("show_direct_button", true);
        this.buttonPosition = prefs.getString("button_position", "topright");
        int hA = prefs.getInt("h_adjustment", 0);
        int vA = prefs.getInt("v_adjustment", 0);
        // Needs settingsButton, whose size depends on orientation, so the step sizes change when
        // it is rebuilt.
        float st = settingsButton.getDimensions().width / 10;
        float su = settingsButton.getDimensions().height / 10;
        hAdjustPx = hA * st;
        vAdjustPx = vA * su;
    }

    @Override
    public void update() {
    }

    /**
     * These frustum bounds match the literal near and far values passed to Projection.unproject in
     * the tap handlers. Change both together.
     */
    @Override
    protected float getFrustumNear() {
        return 1.0f;
    }

    @Override
    protected float getFrustumFar() {
        return 30.0f;
    }

    @Override
    public void onSingleTap(float x, float y) {

        GLSurfaceView parentView = getView();

        // A hidden button opens nothing.
        if(parentView != null && !needsReset && showDirectButton) {
            // Unprojects with the button's model matrix, so the point arrives in the button's
            // space for hitTest.
            PointF projectedPoint = Projection.unproject(x, y,
                    settingsButton.getModelMatrix(),
                    viewMatrix,
                    projectionMatrix,
                    viewport,
                    1.0f,
                    30.0f);

            boolean hit = settingsButton.hitTest(projectedPoint);
            if(hit) {
                openSettings();
            }
        }
    }

    @Override
    public void onDoubleTap(float x, float y) {

    }

    @Override
    public void onTouchDown(float x, float y, float pressure) {
        GLSurfaceView parentView = getView();

        if(parentView != null) {
            PointF projectedPoint = Projection.unproject(x, y,
                    waveLayer.getQuadMatrix(0),  // model matrix of the wave layer's quad 0
                    viewMatrix,
                    projectionMatrix,
                    viewport,
                    1.0f,
                    30.0f);

            // Drops are placed relative to the wave layer's centre, not in world coordinates.
            float dropX = projectedPoint.x - waveLayer.getCenter().x;
            float dropY = projectedPoint.y - waveLayer.getCenter().y;

            waveLayer.addDrop(dropX, dropY);
        }
    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void setOffset(float x, float y) {
        // The camera sits at z -1 and looks toward z -5 at the same x and y with +y up. Moving x
        // therefore pans the scene sideways without tilting it.
        Matrix.setLookAtM(viewMatrix,
                0,
                x, y, -1.0f,
                x, y, -5.0f,
                0.0f, 1.0f, 0.0f);
        offsetX = x;
        offsetY = y;

    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Only colour is cleared because depth testing is off. Draw order alone sets the layering:
        // scanner, then drops, then button.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        ScrollGestureListener controller = getController();

        // With no controller the view stays centred. x runs from -4.2 at progress 0, through 0 at
        // 0.5, to 4.2 at progress 1.
        float scrollProgress = controller != null ? controller.computeScroll() : 0.5f;

        final float x = -4.2f + 8.4f * scrollProgress;

        setOffset(x, 0.0f);

        // Until both layers report loaded, only the loading quad is drawn.
        if(lineLayer.isLoaded() && waveLayer.isLoaded()) {
            if (landscape) {
                // In landscape the scanner layer is translated again on every frame, before it
                // renders.
                lineLayer.setTranslation(0, -10);
            }
            lineLayer.render();
            waveLayer.render();

            // The button is hidden while needsReset is set or the preference turns it off.
            if (!needsReset && showDirectButton) {
                if (buttonPosition.equals("topleft")) {
                    // The anchor includes the camera x, but the offset given to hitTest does not.
                    // Example in portrait with x = 0 and no adjustment: topright puts the button
                    // at (1.35, 1.90) with offset (1.35, 1.90). topleft uses (-1.35, 1.90).
                    settingsButton.setTouchPoint(landscape ? new PointF(x - landscapeButtonX + hAdjustPx, landscapeButtonY + vAdjustPx) : new PointF(x - portraitButtonX + hAdjustPx, portraitButtonY + vAdjustPx));
                    settingsButton.setOffset(landscape ? -landscapeButtonX : -portraitButtonX, landscape ? landscapeButtonY : portraitButtonY);
                }
                if (buttonPosition.equals("topright")) {
                    settingsButton.setTouchPoint(landscape ? new PointF(x + landscapeButtonX + hAdjustPx, landscapeButtonY + vAdjustPx) : new PointF(x + portraitButtonX + hAdjustPx, portraitButtonY + vAdjustPx));
                    settingsButton.setOffset(landscape ? landscapeButtonX : portraitButtonX, landscape ? landscapeButtonY : portraitButtonY);
                }
                // The bottom positions negate the vertical anchor. Any position value other than
                // these four sets neither the touch point nor the offset.
                if (buttonPosition.equals("bottomleft")) {
                    settingsButton.setTouchPoint(landscape ? new PointF(x - landscapeButtonX + hAdjustPx, -landscapeButtonY + vAdjustPx) : new PointF(x - portraitButtonX + hAdjustPx, -portraitButtonY + vAdjustPx));
                    settingsButton.setOffset(landscape ? -landscapeButtonX : -portraitButtonX, landscape ? -landscapeButtonY : -portraitButtonY);
                }
                if (buttonPosition.equals("bottomright")) {
                    settingsButton.setTouchPoint(landscape ? new PointF(x + landscapeButtonX + hAdjustPx, -landscapeButtonY + vAdjustPx) : new PointF(x + portraitButtonX + hAdjustPx, -portraitButtonY + vAdjustPx));
                    settingsButton.setOffset(landscape ? landscapeButtonX : portraitButtonX, landscape ? -landscapeButtonY : -portraitButtonY);
                }

                settingsButton.draw2();
            }

        } else {
            planeLayer.drawCentered();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A square surface counts as portrait.
        landscape = width > height;
        // Reads the previous orientation from the stored viewport before super.onSurfaceChanged
        // runs. A null viewport counts as portrait.
        boolean oldWallpaperLandscape = viewport != null && viewport[2] > viewport[3];
        // Recreate the layers with the right dimensions when the orientation has changed.
        if (!surfaceCreated && landscape != oldWallpaperLandscape) {
            if (planeLayer != null) {
                planeLayer.deleteTextures();
                planeLayer.release();
                createPlaneLayer();
            }
            if (settingsButton != null) {
                settingsButton.deleteTextures();
                settingsButton.release();
                createSettingsButton(landscape);
            }
            if (lineLayer != null) {
                lineLayer.update();
                createLineLayer(landscape);
            }
            if (waveLayer != null) {
                waveLayer.update();
                createWaveLayer(landscape);
            }
            // Forces the theme, counts and speeds to be applied again to the new layers. Fresh
            // layers would otherwise keep their defaults.
            setOffsetsEnabled(true);
        }
        super.onSurfaceChanged(gl, width, height);
        // The matrices are handed over after the superclass call. All four layers are dereferenced
        // here, so onSurfaceCreated must have built them with a non-null view.
        planeLayer.setViewMatrix(viewMatrix);
        planeLayer.setProjectionMatrix(projectionMatrix);
        lineLayer.setViewMatrix(viewMatrix);
        lineLayer.setProjectionMatrix(projectionMatrix);
        waveLayer.setViewMatrix(viewMatrix);
        waveLayer.setProjectionMatrix(projectionMatrix);
        settingsButton.setViewMatrix(viewMatrix);
        settingsButton.setProjectionMatrix(projectionMatrix);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so the masked and alpha textures blend over the layers already
        // drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        DisplayMetrics metrics = new DisplayMetrics();
        metrics = getContext().getResources().getDisplayMetrics();

        // Each program is built before the layer that uses it. The layers take their orientation
        // from the display metrics, because no surface size is known yet.
        createPlaneShader();
        createPlaneLayer();
        createLineShaders();
        createLineLayer(metrics.widthPixels > metrics.heightPixels);
        createEmissionShaders();
        createWaveLayer(metrics.widthPixels > metrics.heightPixels);
        createMultitexShader();
        createSettingsButton(metrics.widthPixels > metrics.heightPixels);

        initialized = true;
    }

    /**
     * Reads every preference into the layers. The theme comes first because the colours are looked
     * up by theme. A forced call, or the first call after surface creation, also forces the
     * texture, drop-count and fade updates. Clearing surfaceCreated means later calls apply only
     * changed values.
     */
    @Override
    public void setOffsetsEnabled(boolean force) {
        if(initialized) {
            reloadTheme(force || surfaceCreated);
            applyWaveColors();
            updateWaveSpeed();
            updateWaveNumber(force || surfaceCreated);
            applyScannerColor();
            updateScannerSpeed(force || surfaceCreated);
            updateButtonLayout();

            if(surfaceCreated) {
                surfaceCreated = false;
            }
        }
    }
}
