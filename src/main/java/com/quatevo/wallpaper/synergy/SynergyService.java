package com.quatevo.wallpaper.synergy;

import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.GLLiveWallpaperService;
import com.quatevo.leengl.wallpaper.OffsetMode;
import com.quatevo.leengl.wallpaper.WallpaperRenderer;

//here we just inherit GLLiveWallpaperService and implement the rendering with Leen
public class SynergyService extends GLLiveWallpaperService {

        //maps the scrolling mode preference (builtin, custom or auto) to the offset mode
        @Override
        public OffsetMode getMode() {
        	String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("sets_scrolling_mode", "auto");
        	// Any stored value other than "builtin" or "custom", including the "auto" default,
        	// falls through to OffsetMode.Auto.
        	return mode.equals("builtin") ? OffsetMode.Launcher : mode.equals("custom") ? OffsetMode.Custom : OffsetMode.Auto;
        }

        //creates our wallpaper renderer
        @Override
        public WallpaperRenderer createRenderer() {
                // Fully qualified because the imported library WallpaperRenderer type shares this
                // simple name; this returns the synergy subclass.
                return new com.quatevo.wallpaper.synergy.WallpaperRenderer(this);
        }

}
