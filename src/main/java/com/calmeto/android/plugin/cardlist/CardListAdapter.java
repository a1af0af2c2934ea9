/*
 * Backs an expandable list whose groups are the strings in groupNames and whose children are maps
 * carrying "card_name" and "card_id". Row layouts are built in code only when no view is recycled,
 * and they are found again later by the fixed ids 1011 to 1014. Backgrounds, arrows and card icons
 * are loaded by block index from ResourceDrawables, and a card icon is picked from the id's
 * prefix.
 */
package com.calmeto.android.plugin.cardlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.android.plugin.ResourceDrawables;
import com.calmeto.android.plugin.util.display.DisplayUtil;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: 银行列表适配器</p>
 */
public final class CardListAdapter extends BaseExpandableListAdapter {

	private Context context = null;
	private String[] groupNames;
	/**
	 * Index-aligned with groupNames: element g is a List of Maps holding the children of group g,
	 * so both must have the same length.
	 */
	private List childItems;

	public CardListAdapter(Context context, String[] groupNames, List childItems) {
		this.context = context;
		this.groupNames = groupNames;
		this.childItems = childItems;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the child's Map, which holds the "card_name" and "card_id" entries read in
		// getChildView.
		return ((List) this.childItems.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so a child id is unique only within its group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// Views are built only when none is recycled. Background, text and icon are set below on
		// every call, so recycled rows show the current child.
		if (convertView == null) {
			// These are units passed to withPixel, so the row height is 40 + 10 * 2 = 60 before
			// conversion.
			int left = 15, top = 10, iconLeftMargin = 20, iconRightMargin = 20;
			AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					DisplayUtil.getInstance().withPixel(40 + top * 2));
			RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout rl = new RelativeLayout(this.context);
			rl.setLayoutParams(rowParams);
			rl.setPadding(DisplayUtil.getInstance().withPixel(left), 0, 0, 0);

			ImageView icon = new ImageView(this.context);
			// The ids 1014 and 1013 are reused by the RIGHT_OF rule and by findViewById below, so
			// they must stay in step.
			icon.setId(1014);
			icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
			icon_params.setMargins(DisplayUtil.getInstance().withPixel(iconLeftMargin), 0,
					DisplayUtil.getInstance().withPixel(iconRightMargin), 0);
			icon.setLayoutParams(icon_params);

			TextView tv = new TextView(this.context);
			tv.setId(1013);
			tv.setTextSize(16.0F);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.BLACK);
			paramsText.addRule(RelativeLayout.RIGHT_OF, 1014);
			paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
			tv.setLayoutParams(paramsText);

			rl.addView(icon);
			rl.addView(tv);
			convertView = rl;
		}
		// The last child gets block 38 and every other child gets block 39. A block without a
		// valid nine-patch chunk gives null, which clears the background.
		if (isLastChild) {
			convertView.setBackgroundDrawable(ResourceDrawables.getInstance().getNinePatchDrawable(38));
		} else {
			convertView.setBackgroundDrawable(ResourceDrawables.getInstance().getNinePatchDrawable(39));
		}

		((TextView) convertView.findViewById(1013)).setText(((Map) ((List) this.childItems.get(groupPosition))
				.get(childPosition)).get("card_name").toString());

		((ImageView) convertView.findViewById(1014)).setImageBitmap(loadCardIcon(((Map) ((List) this.childItems
				.get(groupPosition)).get(childPosition)).get("card_id").toString()));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if childItems is shorter than groupNames at this position.
		return ((List) this.childItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupNames[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// The group count comes only from groupNames, not from childItems.
		return this.groupNames.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The row height is computed the same way as for a child row, 60 units before
			// conversion.
			int left = 15, top = 10, arrowSize = 20;
			AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					DisplayUtil.getInstance().withPixel(40 + top * 2));
			RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paramsArrowImage = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout relativeLayout = new RelativeLayout(this.context);
			relativeLayout.setLayoutParams(rowParams);
			relativeLayout.setPadding(DisplayUtil.getInstance().withPixel(left), 0, 0, 0);
			// Unlike the child rows, the background is set only at creation, because every group
			// row uses the same block 41.
			relativeLayout.setBackgroundDrawable(ResourceDrawables.getInstance().getNinePatchDrawable(41));

			// 标题
			TextView tv = new TextView(this.context);
			// The ids 1011 and 1012 are looked up again on every call, including for recycled
			// views.
			tv.setId(1011);
			tv.setPadding(DisplayUtil.getInstance().withPixel(20), DisplayUtil.getInstance().withPixel(5), 0,
					DisplayUtil.getInstance().withPixel(5));
			tv.setTextSize(16.0F);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.BLACK);

			paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
			tv.setLayoutParams(paramsText);

			// 小箭头
			ImageView arrowImage = new ImageView(this.context);
			arrowImage.setId(1012);
			paramsArrowImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsArrowImage.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsArrowImage.setMargins(0, 0, DisplayUtil.getInstance().withPixel(arrowSize), 0);
			arrowImage.setLayoutParams(paramsArrowImage);

			relativeLayout.addView(tv);
			relativeLayout.addView(arrowImage);

			convertView = relativeLayout;
		}
		((TextView) convertView.findViewById(1011)).setText(this.groupNames[groupPosition]);
		ImageView arrowImage = (ImageView) convertView.findViewById(1012);
		// The arrow image is reset on every call so that a recycled row shows the current expanded
		// state: block 42 when expanded, 37 when collapsed.
		if (isExpanded) {
			arrowImage.setImageBitmap(ResourceDrawables.getInstance().loadBitmap(42));
		} else {
			arrowImage.setImageBitmap(ResourceDrawables.getInstance().loadBitmap(37));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns a 24 by 24 unit bitmap used as the fallback icon whenever no card image applies.
	 */
	private static Bitmap blankBitmap() {
		return Bitmap.createBitmap(DisplayUtil.getInstance().withPixel(24), DisplayUtil.getInstance().withPixel(24),
				Bitmap.Config.RGB_565);
	}

	// 根据卡类型前缀选择银行图标，无法识别时返回空白图
	private static Bitmap loadCardIcon(String type) {
		Bitmap bitmap = null;
		// A null or empty id gets the blank bitmap.
		if (TextUtils.isEmpty(type)) {
			bitmap = blankBitmap();
		} else {
			try {
				// Prefixes are tested in order and the first match wins; any unmatched id falls
				// through to the blank bitmap. loadBitmap returns null instead of throwing when a
				// read fails, so a matched prefix can still give a null icon.
				if (type.startsWith("ICBC")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(6);
				} else if (type.startsWith("BOC")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(2);
				} else if (type.startsWith("CCB")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(3);
				} else if (type.startsWith("ABC")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(0);
				} else if (type.startsWith("CMB")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(4);
				} else if (type.startsWith("BCM")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(1);
				} else if (type.startsWith("EVERBRIGHTCREDIT") || type.startsWith("EBANKDEBIT")) {
					bitmap = ResourceDrawables.getInstance().loadBitmap(5);
				} else {
					bitmap = blankBitmap();
				}
			} catch (Exception e) {
				// Any exception while choosing or loading the icon falls back to the blank bitmap.
				bitmap = blankBitmap();
			}
		}
		return bitmap;
	}
}
