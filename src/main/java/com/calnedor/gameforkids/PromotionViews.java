/*
 * Builds the "more apps" promotion UI: a corner button and a popup overlay showing promoted app
 * icons, each icon tagged with its store link. Every size and margin is a fraction of
 * DisplayUtils.shortSide and longSide, and widths come from DisplayUtils.computeScaledWidth for
 * the chosen height and drawable. A StoreLinkProvider from create() supplies the random button
 * icon, the popup icon ids and one link per promoted package. createPromotionView chooses the
 * one-, two- or three-icon layout helper from the number of iconIds and registers each configured
 * child with the popup's trackView. The popup is inflated without being attached and starts GONE,
 * so the caller must add it and show it.
 */
package com.calnedor.gameforkids;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Random;

public class PromotionViews {

	/**
	 * The button is 30% of the short side tall, for example 192 px on a 640 px short side, and its
	 * width follows from that height and the provider's randomly chosen icon. The returned button
	 * has no parent, and no click listener is set here.
	 */
	public static ImageButton createMoreAppsButton (Context context, PromotionViews.StoreLinkProvider linkProvider) {

		int displayShortSide = DisplayUtils.shortSide;
		int buttonHeight = (int)(.3 * displayShortSide);
		
		Resources resources = context.getResources();
		
		
		int iconId = linkProvider.selectedIcon;
		int buttonWidth = DisplayUtils.computeScaledWidth(resources, buttonHeight, iconId);
		
		// Anchors the button to the bottom-right corner of a FrameLayout parent.
		FrameLayout.LayoutParams moreAppsLayout = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.BOTTOM | Gravity.RIGHT);
		
		// create the button
		ImageButton moreAppsButton = new ImageButton(context);
		moreAppsButton.setLayoutParams(moreAppsLayout);

		// add the appropriate background 
		DisplayUtils.setBackgroundDrawable(moreAppsButton, DisplayUtils.getScaledDrawable(resources, iconId));

		return moreAppsButton;
	}

	public static FrameLayoutWithRecycleMethod createPromotionView(Context context, FrameLayout root, PromotionViews.StoreLinkProvider linkProvider) {

		int displayShortSide = DisplayUtils.shortSide;
		int displayLongSide = DisplayUtils.longSide;
		// The title is 38% of the short side, rounded to the nearest pixel by the +.5 before
		// truncation: 640 gives 243.7, which becomes 243.
		int titleHeight = (int)(.38 * displayShortSide + .5);
		Resources resources = context.getResources();
		
		int titleWidth = DisplayUtils.computeScaledWidth(resources, titleHeight, R.drawable.promotion_view_title);

		// Centers the title along the long side, treated as the popup's width: a 960 px long side
		// with a 400 px title gives 480 - 200 = 280.
		int marginLeft = (int)(displayLongSide/2. - titleWidth/2. + .5);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing false for attachToRoot lets root supply layout params without adding the view,
		// and the cast requires the layout's root element to be a FrameLayoutWithRecycleMethod.
		FrameLayoutWithRecycleMethod promotionView = (FrameLayoutWithRecycleMethod)inflater.inflate(R.layout.promotion_view, root, false);
		promotionView.setVisibility(View.GONE);

		DisplayUtils.setBackgroundDrawable(promotionView, DisplayUtils.getScaledDrawable(resources, R.drawable.iphone_popup_moreapps_background_960x640));

		// add to recycler to clean up memory
		promotionView.trackView(promotionView);


		// place the title at the top, centered horizontally
		FrameLayout.LayoutParams titleLayout = new FrameLayout.LayoutParams(titleWidth, titleHeight, Gravity.LEFT | Gravity.TOP);
		titleLayout.setMargins (marginLeft, 0, 0, 0);

		// set the layout and add the background of the promotion view title
		ImageView promotionTitle = (ImageView)promotionView.findViewById(R.id.promotion_title);
		promotionTitle.setLayoutParams(titleLayout);
		DisplayUtils.setBackgroundDrawable(promotionTitle, DisplayUtils.getScaledDrawable(resources, R.drawable.promotion_view_title));
		promotionView.trackView(promotionTitle);

		// add close button to promotion view
		int closeWidth = DisplayUtils.computeScaledWidth(resources, (int)(displayShortSide*.150), R.drawable.settings_close_button_60x60);
		// The close button is 15% of the short side tall; its top and right margins are 3.6% and
		// 3% of it, so a 640 px short side gives a height of 96, a top margin of 23 and a right
		// margin of 19.
		FrameLayout.LayoutParams closeLayout = new FrameLayout.LayoutParams(closeWidth, (int)(displayShortSide*.150), Gravity.RIGHT | Gravity.TOP);
		closeLayout.setMargins (0, (int)(.036 * displayShortSide), (int)(.03 * displayShortSide), 0);
		ImageButton promotionCloseButton = (ImageButton)promotionView.findViewById(R.id.promotion_close_button);
		promotionCloseButton.setLayoutParams(closeLayout);
		DisplayUtils.setBackgroundDrawable(promotionCloseButton, DisplayUtils.getScaledDrawable(resources, R.drawable.settings_close_button_60x60));
		DisplayUtils.addTintOnTouch(promotionCloseButton);
		promotionView.trackView(promotionCloseButton);

		// lay out the promotion icons according to how many there are
		if (linkProvider.iconIds.length == 1) {
			
			addOneIcon(promotionView, linkProvider, displayShortSide, displayLongSide);

		} else if (linkProvider.iconIds.length == 2) {
			
			addTwoIcons(promotionView, linkProvider, displayShortSide, displayLongSide);
			
		} else if (linkProvider.iconIds.length == 3) {
			
			addThreeIcons(promotionView, linkProvider, displayShortSide, displayLongSide);
		}
		
		// return the resulting promotion view to be added to the parent view
		return promotionView;
	}

	/**
	 * Each package here yields one entry in storeLinks, in the same order as the popup icons.
	 */
	private static String[] getPromotedPackages() {
		return new String[] {"com.calnedor.peekaboo", "com.calnedor.puzzlefortoddlersfree"};
	}
	
	private static String[] getAlternatePackages() {
		return  new String[] {"com.calnedor.puzzlefortoddlersfree"};
	}
	
	/**
	 * The length of this array decides which popup layout runs and the range of the random button
	 * icon, so it must not be empty.
	 */
	public static int[] getAppIconIds () {
		return new int[]	{ R.drawable.app_icon_0, R.drawable.app_icon_1 };
	}
	
	public static int[] getPopupAppIconIds () {
		return new int[]	{ R.drawable.app_icon_in_popup_0, R.drawable.app_icon_in_popup_1 };
	}
	
	/**
	 * Returns a value from 0 to range - 1; nextInt throws IllegalArgumentException when range is
	 * zero or less.
	 */
	private static int getRandomIndex (int range) {
		return new Random().nextInt(range);
	}
	
	/**
	 * Icons are 45% of the short side tall, and every layout sizes them from app_icon_in_popup_1,
	 * so all popup icons share that width.
	 */
	private static void addOneIcon (FrameLayoutWithRecycleMethod promotionView, PromotionViews.StoreLinkProvider linkProvider, int displayShortSide, int displayLongSide) {

		// resize promotion icon
		int appIconHeight = (int)(displayShortSide * .45);
		Resources resources = promotionView.getResources();
		
		int appIconWidth = DisplayUtils.computeScaledWidth(resources, appIconHeight, R.drawable.app_icon_in_popup_1);
		// Puts the icon's vertical center at short side / 1.7: on 640 px, 376.5 - 144 + .5 gives a
		// top margin of 232.
		int appIconMarginTop = (int)(displayShortSide/1.7 - appIconHeight/2. + .5);
		
		// center the icon horizontally below the title
		FrameLayout.LayoutParams promotionIconLayout = new FrameLayout.LayoutParams(appIconWidth, appIconHeight, Gravity.CENTER_HORIZONTAL);
		promotionIconLayout.setMargins (0, appIconMarginTop, 0 , 0);
		
		// grab the icon, set layout, and add icon image
		ImageButton promotionIcon1 = (ImageButton)promotionView.findViewById(R.id.promotion_promotion_icon_1);
		promotionIcon1.setScaleType(ImageView.ScaleType.FIT_START);
		// Clearing the background leaves only the scaled image, which FIT_START pins to the
		// top-left of the button's box.
		promotionIcon1.setBackgroundResource(0);
		promotionIcon1.setImageDrawable(DisplayUtils.getScaledDrawable(promotionView.getResources(), linkProvider.popupIconIds[0]));
		// The tag carries this icon's store link, matched by index to popupIconIds.
		promotionIcon1.setTag(linkProvider.storeLinks[0]);
		promotionIcon1.setVisibility(View.VISIBLE);
		promotionIcon1.setLayoutParams(promotionIconLayout);
		DisplayUtils.addTintOnTouch(promotionIcon1);
		promotionView.trackView(promotionIcon1);
	}
	
	private static void addThreeIcons (FrameLayoutWithRecycleMethod promotionView, PromotionViews.StoreLinkProvider linkProvider, int displayShortSide, int displayLongSide) {

		// resize promotion icon
		int appIconHeight = (int)(displayShortSide * .45);
		Resources resources = promotionView.getResources();
		
		int appIconWidth = DisplayUtils.computeScaledWidth(resources, appIconHeight, R.drawable.app_icon_in_popup_1);
		int appIconMarginTop = (int)(displayShortSide/1.7 - appIconHeight/2. + .5);
		// Splits the width left over by three icons into four equal gaps: with a 960 px long side
		// and 288 px icons, (960 - 864) / 4 = 24.
		int appIconMarginSeparation = (int)(((displayLongSide-appIconWidth*3)/4.)+.5);
		
		// add nudge to center
		int appIconNudge = (int)(appIconWidth*.08+.5);
		int appIconMarginSeparationEven = appIconMarginSeparation - appIconNudge;
		int appIconMarginOutside = appIconMarginSeparation + appIconNudge;
		
		FrameLayout.LayoutParams promotionIconLayout = new FrameLayout.LayoutParams(appIconWidth, appIconHeight, Gravity.LEFT | Gravity.TOP);
		promotionIconLayout.setMargins (appIconMarginOutside, appIconMarginTop, 0 , 0);
		
		// grab the icon, set layout, and add icon image
		ImageButton promotionIcon1 = (ImageButton)promotionView.findViewById(R.id.promotion_promotion_icon_1);
		promotionIcon1.setScaleType(ImageView.ScaleType.FIT_START);
		promotionIcon1.setImageDrawable(DisplayUtils.getScaledDrawable(promotionView.getResources(), linkProvider.popupIconIds[0]));
		promotionIcon1.setBackgroundResource(0);
		promotionIcon1.setTag(linkProvider.storeLinks[0]);
		promotionIcon1.setVisibility(View.VISIBLE);
		promotionIcon1.setLayoutParams(promotionIconLayout);
		DisplayUtils.addTintOnTouch(promotionIcon1);
		promotionView.trackView(promotionIcon1);
		
		
		// Each later icon starts one icon width plus one narrowed inner gap to the right of the
		// previous icon's left edge.
		appIconMarginOutside = appIconMarginOutside + appIconMarginSeparationEven + appIconWidth;
		
		promotionIconLayout = new FrameLayout.LayoutParams(appIconWidth, appIconHeight, Gravity.LEFT | Gravity.TOP);
		promotionIconLayout.setMargins (appIconMarginOutside, appIconMarginTop, 0 , 0);
		
		ImageButton promotionIcon2 = (ImageButton)promotionView.findViewById(R.id.promotion_promotion_icon_2);
		promotionIcon2.setScaleType(ImageView.ScaleType.FIT_START);
		promotionIcon2.setImageDrawable(DisplayUtils.getScaledDrawable(promotionView.getResources(), linkProvider.popupIconIds[1]));
		promotionIcon2.setBackgroundResource(0);
		promotionIcon2.setTag(linkProvider.storeLinks[1]);
		promotionIcon2.setVisibility(View.VISIBLE);
		promotionIcon2.setLayoutParams(promotionIconLayout);
		DisplayUtils.addTintOnTouch(promotionIcon2);
		promotionView.trackView(promotionIcon2);

		appIconMarginOutside = appIconMarginOutside + appIconMarginSeparationEven + appIconWidth;
		
		promotionIconLayout = new FrameLayout.LayoutParams(appIconWidth, appIconHeight, Gravity.LEFT | Gravity.TOP);
		promotionIconLayout.setMargins (appIconMarginOutside, appIconMarginTop, 0 , 0);

		ImageButton promotionIcon3 = (ImageButton)promotionView.findViewById(R.id.promotion_promotion_icon_3);
		promotionIcon3.setScaleType(ImageView.ScaleType.FIT_START);
		promotionIcon3.setImageDrawable(DisplayUtils.getScaledDrawable(promotionView.getResources(), linkProvider.popupIconIds[2]));
		promotionIcon3.setBackgroundResource(0);
		promotionIcon3.setTag(linkProvider.storeLinks[2]);
		promotionIcon3.setVisibility(View.VISIBLE);
		promotionIcon3.setLayoutParams(promotionIconLayout);
		DisplayUtils.addTintOnTouch(promotionIcon3);
		promotionView.trackView(promotionIcon3);
	}
	
	private static void addTwoIcons (FrameLayoutWithRecycleMethod promotionView, PromotionViews.StoreLinkProvider linkProvider, int displayShortSide, int displayLongSide) {
		
		// resize promotion icon
		int appIconHeight = (int)(displayShortSide * .45);
		Resources resources = promotionView.getResources();

		int appIconWidth = DisplayUtils.computeScaledWidth(resources, appIconHeight, R.drawable.app_icon_in_popup_1);
		int appIconMarginTop = (int)(displayShortSide/1.7 - appIconHeight/2. + .5);
		// Two icons leave three gaps: (960 - 576) / 3 = 128 for 288 px icons on a 960 px long
		// side.
		int appIconMarginSeparation = (int)(((displayLongSide-appIconWidth*2)/3.)+.5);
		
		// add nudge to center
		int appIconNudge = (int)(appIconWidth*.08+.5);
		int appIconMarginSeparationEven = appIconMarginSeparation - appIconNudge;
		
		// With only one inner gap, which the full nudge narrows, each outer gap gains half the
		// nudge: 128 - 23 = 105 inside and 128 + 11.5 rounded gives 140 outside. The icons then
		// sit at 140 and 533, leaving 139 px on the right.
		int appIconMarginOutside = (int)(appIconMarginSeparation + appIconNudge*.5+.5);

		// add the first icon
		FrameLayout.LayoutParams promotionIconLayout = new FrameLayout.LayoutParams(appIconWidth, appIconHeight, Gravity.LEFT | Gravity.TOP);
		promotionIconLayout.setMargins (appIconMarginOutside, appIconMarginTop, 0 , 0);
		
		// grab the icon, set layout, and add icon image
		ImageButton promotionIcon1 = (ImageButton)promotionView.findViewById(R.id.promotion_promotion_icon_1);
		promotionIcon1.setScaleType(ImageView.ScaleType.FIT_START);
		promotionIcon1.setBackgroundResource(0);
		promotionIcon1.setImageDrawable(DisplayUtils.getScaledDrawable(promotionView.getResources(), linkProvider.popupIconIds[0]));
		promotionIcon1.setTag(linkProvider.storeLinks[0]);
		promotionIcon1.setVisibility(View.VISIBLE);
		promotionIcon1.setLayoutParams(promotionIconLayout);
		DisplayUtils.addTintOnTouch(promotionIcon1);
		promotionView.trackView(promotionIcon1);


		
		// add the second icon
		appIconMarginOutside = appIconMarginOutside + appIconMarginSeparationEven + appIconWidth;
		
		promotionIconLayout = new FrameLayout.LayoutParams(appIconWidth, appIconHeight, Gravity.LEFT | Gravity.TOP);
		promotionIconLayout.setMargins (appIconMarginOutside, appIconMarginTop, 0 , 0);
		
		ImageButton promotionIcon2 = (ImageButton)promotionView.findViewById(R.id.promotion_promotion_icon_2);
		promotionIcon2.setScaleType(ImageView.ScaleType.FIT_START);
		promotionIcon2.setImageResource(linkProvider.popupIconIds[1]);
		promotionIcon2.setBackgroundResource(0);
		promotionIcon2.setImageDrawable(DisplayUtils.getScaledDrawable(promotionView.getResources(), linkProvider.popupIconIds[1]));
		promotionIcon2.setVisibility(View.VISIBLE);
		promotionIcon2.setTag(linkProvider.storeLinks[1]);
		promotionIcon2.setLayoutParams(promotionIconLayout);
		DisplayUtils.addTintOnTouch(promotionIcon2);
		promotionView.trackView(promotionIcon2);

	}
	
	/**
	 * Returns true once AppPreferences.getTimesStarted reports 10 or more.
	 */
	static boolean isSupported (Context context) {
		return AppPreferences.getTimesStarted(context) >= 10;
	}
	
	/**
	 * Holds the per-store promotion data. It is fully set up in its constructor, and the only
	 * per-store difference is the URI format that buildStoreLink returns.
	 */
	public static abstract class StoreLinkProvider {
		
		private final int[] iconIds;
		private final int randomIndex;		
		public final int[] popupIconIds;
		public final int selectedIcon;
		public final String[] storeLinks;
		
		/**
		 * Picks Amazon links only when the configured store is AMAZON; any other value falls back
		 * to Google Play links.
		 */
		public static StoreLinkProvider create() {
			
			if (AppPreferences.getStore() == AppPreferences.Store.AMAZON) {
				return new AmazonStoreLinks();
			}
			return new GooglePlayLinks();	
		}

		/**
		 * buildLinks calls the abstract buildStoreLink while the superclass constructor is still
		 * running, before subclass field initializers run, so an override must not depend on its
		 * own instance fields.
		 */
		protected StoreLinkProvider () {
			iconIds = getAppIconIds();
			popupIconIds = getPopupAppIconIds();
			// A new random index is drawn for each provider, so each created provider may show a
			// different button icon.
			randomIndex = getRandomIndex(iconIds.length);
			selectedIcon = iconIds[randomIndex];
			storeLinks = buildLinks(false);
		}

		/**
		 * The flag chooses between the primary and alternate package lists; the link array has the
		 * same length and order as the chosen list.
		 */
		private String[] buildLinks(boolean actingAsBackupStore) {
			
			String[] promotedPackages;
			if (actingAsBackupStore) {
				promotedPackages = getAlternatePackages();
				
			} else {
				
				promotedPackages = getPromotedPackages();
			}
			
			String[] links = new String[promotedPackages.length];
			for(int index = 0, size = links.length; index < size; ++ index){
				links[index] = buildStoreLink(promotedPackages[index]);
			}
			
			return links;
		}
		
		protected abstract String buildStoreLink(String promotedPackage);
	}
	
	private static class AmazonStoreLinks extends StoreLinkProvider {

		@Override
		protected String buildStoreLink(String promotedPackage) {
			// Builds an Amazon Appstore URI for the package.
			return "amzn://apps/android?p=" + promotedPackage;
		}
	}
	
	private static class GooglePlayLinks extends StoreLinkProvider {

		@Override
		protected String buildStoreLink(String promotedPackage) {
			// Builds a Google Play market URI that opens the package's details page.
			return "market://details?id=" + promotedPackage;
		}
	}
}
