/*
 * Builds the library's custom preferences from attribute sets that point at existing app
 * resources, then inspects the views they create. The promo case covers row layout, button labels
 * and the store URI each button opens under Google, Amazon and SlideMe. Google is tried with and
 * without the Play Store package installed. StoreLauncher.store is static, so @After resets it to
 * Google for later tests.
 */
package com.quatevo.leengl.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.ViewGroup;

import com.quatevo.leengl.store.StoreLauncher;
import com.quatevo.leengl.store.StoreType;
import com.quatevo.wallpaper.synergy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPreferencesTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@After
	public void resetStore() {
		StoreLauncher.store = StoreType.Google;
	}

	private String open(Button button) {
		button.performClick();
		// getNextStartedActivity consumes the started intent, so each call sees only the activity
		// its own click started.
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	@Test
	public void promoButtonsOpenTheStore() {
		// The arrays supply titles, icons and package names as data. The expected "Predefined
		// colors", "predefined" and "techno" come from them.
		PromoPreference promo = new PromoPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.entries, "@array/wave_color_mode_entries")
				.addAttribute(R.attr.icons, "@array/theme_values")
				.addAttribute(R.attr.litePackages, "@array/wave_color_mode_values")
				.addAttribute(R.attr.fullPackages, "@array/theme_values").build());
		ViewGroup rows = (ViewGroup) promo.getView(null, new LinearLayout(activity));
		assertEquals(2, rows.getChildCount());
		// Each row holds an ImageView at index 0 and, at 1, a group with the title text and a
		// group of two buttons.
		ViewGroup row = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
		assertEquals("Predefined colors", ((TextView) row.getChildAt(0)).getText().toString());
		ViewGroup buttons = (ViewGroup) row.getChildAt(1);
		Button lite = (Button) buttons.getChildAt(0);
		Button full = (Button) buttons.getChildAt(1);
		assertEquals("Lite version", lite.getText().toString());
		assertEquals("Full version", full.getText().toString());

		assertEquals("http://play.google.com/store/apps/details?id=predefined", open(lite));
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(activity.getPackageManager()).installPackage(market);
		assertEquals("market://details?id=techno", open(full));
		// Amazon and SlideMe each build their own web URL from the same package names.
		StoreLauncher.store = StoreType.Amazon;
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=predefined", open(lite));
		StoreLauncher.store = StoreType.SlideMe;
		assertEquals("http://slideme.org/app/techno", open(full));

		// Without icons the rows have no image.
		PromoPreference plain = new PromoPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.entries, "@array/wave_color_mode_entries")
				.addAttribute(R.attr.litePackages, "@array/wave_color_mode_values")
				.addAttribute(R.attr.fullPackages, "@array/theme_values").build());
		rows = (ViewGroup) plain.getView(null, new LinearLayout(activity));
		// The image view is still created but holds no drawable.
		assertNull(((ImageView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getDrawable());
	}

	@Test
	public void textInfoShowsItsText() {
		TextInfoPreference info = new TextInfoPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "@string/press_color_to_apply").build());
		// The text attribute is resolved as a string resource.
		assertEquals("Press on color to apply", ((TextView) info.getView(null, new LinearLayout(activity))).getText().toString());
	}

	@Test
	public void dependencyValuesMayBeASingleString() {
		// A plain string instead of an array becomes a one-element array.
		assertArrayEquals(new CharSequence[] {"random"}, new TextInfoPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.radioGroupValueDependency, "random").build()).getDependencyValues());
	}

	@Test
	public void imageCheckBoxShowsItsImageBesideTheCheckBox() {
		ImageCheckBoxPreference check = new ImageCheckBoxPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.image, "@drawable/reset_button").build());
		ViewGroup view = (ViewGroup) check.getView(null, new LinearLayout(activity));
		assertNotNull(((ImageView) view.getChildAt(0)).getDrawable());
		// The checkbox keeps the standard android.R.id.checkbox id, so code that finds it by that
		// id still works.
		assertNotNull(view.findViewById(android.R.id.checkbox));
	}
}
