/*
 * Builds a vertical list of promotion rows, each with an optional image, a title and two buttons
 * whose tags hold store targets. The constructor reads parallel arrays of titles, image paths and
 * targets, and turns each image path into a drawable resource id. A click on either button passes
 * that button's tag to StoreLauncher.openStore. Each array is indexed by title position, so the
 * target arrays, and the image array when it is present, need at least as many entries as titles.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatevo.leengl.Dimen;
import com.quatevo.leengl.Id;
import com.quatevo.leengl.Styleable;
import com.quatevo.leengl.store.StoreLauncher;

public class PromoPreference extends ValuedPreference implements View.OnClickListener {
	private CharSequence[] titles;
	private CharSequence[] liteTargets;
	private CharSequence[] fullTargets;
	private int[] imageIds;

	public PromoPreference(Context context) {
		this(context, null);
	}

	public PromoPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PromoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PromoPreference);

		try {
			titles = a.getTextArray(0);
			liteTargets = a.getTextArray(2);
			fullTargets = a.getTextArray(3);
			CharSequence[] srcs = a.getTextArray(1);
			
			// Without image sources imageIds stays null, and onCreateView draws the rows without an
			// image.
			if (srcs == null || srcs.length == 0)
				return;

			// Ids keep the order of the sources, so imageIds[q] belongs to titles[q].
			imageIds = new int[srcs.length];

			for (int q = 0; q < srcs.length; q++) {
				String src = (String) srcs[q];

				// Resource name is the file name without folder and extension
				int start = src.lastIndexOf('/');
				// Worked example: for "res/drawable/icon.png" start is 12 and end is 17, which
				// gives "icon"; for "icon" start is -1, so the whole string is used.
				int end = src.lastIndexOf('.');

				String name = null;

				if (end == -1)
					name = src.substring(start + 1);
				else
					name = src.substring(start + 1, end);

				// getIdentifier returns 0 when no drawable of that name exists in the app package.
				int id = a.getResources().getIdentifier(name, "drawable", context.getPackageName());

				imageIds[q] = id;
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	public void onClick(View view) {
		if (view instanceof Button) {
			Button targetButton = (Button) view;

			// A button has a null tag when its target entry is null; clicking it does nothing.
			if (targetButton.getTag() != null) {
				String target = (String) targetButton.getTag();
				StoreLauncher.openStore(getContext(), target);
			}
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		for (int q = 0; q < titles.length; q++) {
			RelativeLayout preference = new RelativeLayout(getContext());

			ImageView icon = new ImageView(getContext());
			// The wrapper below is laid out RIGHT_OF this id, which keeps the text and buttons
			// beside the icon in every row.
			icon.setId(Id.promoImageView);
			if (imageIds != null)
				icon.setImageResource(imageIds[q]);
			RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Horizontal margins are density-scaled; at density 1.5, 3.33 × 1.5 = 4.995, which
			// rounds to 5 px on each side.
			iconlp.setMargins(Math.round(density * 3.33f), 0, Math.round(density * 3.33f), 0);
			iconlp.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setLayoutParams(iconlp);
			preference.addView(icon);

			LinearLayout wrapper = new LinearLayout(getContext());
			wrapper.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams wrapperlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			wrapperlp.addRule(RelativeLayout.RIGHT_OF, Id.promoImageView);
			wrapper.setLayoutParams(wrapperlp);
			preference.addView(wrapper);

			TextView title = new TextView(getContext(), null, android.R.attr.textAppearanceMedium);
			title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			title.setText(titles[q]);
			wrapper.addView(title);

			LinearLayout buttons = new LinearLayout(getContext());
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			wrapper.addView(buttons);

			Button liteButton = new Button(getContext());
			liteButton.setText(Dimen.button_lite_ver);
			// The lite and full buttons carry the q-th target of their arrays, which onClick later
			// reads back from the tag.
			liteButton.setTag(liteTargets[q]);
			liteButton.setOnClickListener(this);
			buttons.addView(liteButton);

			Button fullButton = new Button(getContext());
			fullButton.setText(Dimen.button_full_ver);
			fullButton.setTag(fullTargets[q]);
			fullButton.setOnClickListener(this);
			buttons.addView(fullButton);

			layout.addView(preference);
		}

		return layout;
	}
}
