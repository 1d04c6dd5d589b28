/*
 * Lists the game's categories, each with a menu button drawable, a key string and flags for
 * showing the title and being featured. Its resources come from CategoryResources and are built
 * once per constant, then cached.
 */
package locale;

import android.content.res.Resources;

import com.calnedor.gameforkids.R;
import com.calnedor.gameforkids.CategoryResources;

public enum Category {

	/**
	 * The only constant that is featured; it also shows its title.
	 */
	ANIMALS(R.drawable.menubuttonanimals, "category_animal", true, true),
	VECHILES(R.drawable.menubuttonvehicle, "category_vehicle"),
	MUSIC(R.drawable.menubuttonmusic, "category_music"),
	FRUITS(R.drawable.menubuttonfruit, "category_fruit"),
	CLOTHES(R.drawable.menubuttonclothes, "category_clothes"),
	/**
	 * COLOR is the only category whose title is hidden.
	 */
	COLOR(R.drawable.menubuttoncolor, "category_color",  false),
	HOME(R.drawable.menubuttonhome, "category_home");
	
	public final boolean showTitle;
	public final String categoryKey;
	private final int drawableRes;
	public final boolean featured;
	
	
	/**
	 * The shorter constructors chain to the full one, filling in showTitle = true and featured =
	 * false.
	 */
	Category(int drawableRes, String categoryKey) {
		this(drawableRes, categoryKey, true);
	}
	
	Category(int drawableRes, String categoryKey, boolean showTitle) {
		this(drawableRes, categoryKey, showTitle, false);
	}
	
	Category(int drawableRes, String categoryKey, boolean showTitle, boolean featured) {
		this.drawableRes = drawableRes;
		this.categoryKey = categoryKey;
		this.showTitle = showTitle;
		this.featured = featured;
	}

	static public String getSwipeType(){
		return "swipetype";
	}
	
	/**
	 * The value is filled on the first call and then reused, so later calls get the same object
	 * whatever Resources they pass.
	 */
	private CategoryResources cachedResources;
	public CategoryResources getCategoryResources(Resources resources) {
		if(cachedResources == null) {
			cachedResources = CategoryResources.forCategory(this, resources);
		}
		return cachedResources;
	}
	
}
