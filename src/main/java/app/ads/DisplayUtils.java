/*
 * Holds screen-derived layout values as static state shared across the game. updateScreenSize
 * measures the usable window, and only when its longer or shorter side changes does it recompute a
 * ScreenScaler fit, spacings scaled by unitScale, the touch size and the density, font and size
 * factors in BitmapUtils, and flag the activity for relayout. Most other layout fields are never
 * written in this class. It also gives the installed version code and two strings rebuilt at class
 * load by reversing and remapping characters.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.utils.App;

import graphics.BitmapUtils;
import graphics.ScreenScaler;

import ui.TouchButton;

public abstract class DisplayUtils 
{
	public static final double sqrt2 = Math.sqrt(2.0);

    public static final boolean largeScreen;
    public static final double ratioByDevice;
    static {
    	largeScreen = BitmapUtils.isLargeScreen();
    	// 0.8 when largeScreen is set, else 1.
    	ratioByDevice = largeScreen ? 0.8 : 1;
    }
    
	public static double baseDensity = 100.0;

	/**
	 * Falls back to 31 when the lookup throws for any reason, including a null appContext or an
	 * unknown package name.
	 */
	public static final int getVersionCode() 
	{
		int a_ver = 31;
		try {
			PackageManager v_pm = App.appContext.getPackageManager();
			String v_pn = App.packageName;
			PackageInfo v_pi = v_pm.getPackageInfo(v_pn, 0);
			a_ver = v_pi.versionCode;
		} 
		catch(Throwable _e) { }
		return a_ver;
	}

	public static double cushionRestitution = 0.9;

	public static ScreenScaler screenSizeInfo;
	public static double screenMaxSide;
	public static double screenMinSide;
	
	public static double unitScale;
	
	public static double spacing3;
	public static double spacing4;
	public static double spacing9;
	public static double spacing12;
	public static double spacing18;
	public static double spacing30;
	public static double spacing40;
	public static double spacing50;
	public static double spacing50Cached;
	public static double extraSpacing;
	
	public static double powerBarTop;
	public static double sizeS;
	public static double sizeT;
	public static double sizeU;
	public static double sizeV;
	public static double sizeW;
	public static double sizeX;
	public static double sizeY;
	public static double sizeZ;

	public static double powerBarX;
	public static double sizeR;

	public static double baseUnitA;
	public static double baseUnitB;

	// power bar height (windowed); the bar's x, top and width are powerBarX, powerBarTop and spacing40
	public static double powerBarHeight;
	// button layout, written and read by GameActivity.setupGameLayout
	public static double buttonSize;
	public static double iconScale;
	public static double shootButtonX, shootButtonY;
	public static double leftButtonX, leftButtonY;
	public static double rightButtonX, rightButtonY;
	public static double settingsButtonX, settingsButtonY;
	public static double guideButtonX, guideButtonY;
	public static boolean wideBottomMargin;

	public static final String encodedName = unscrambleString("draillibloopudiordnaulagerdnaumoc");
	public static final String decodedName;
	
	static {
    // Reads the 16 characters from last to first and lowers each code by 50, so the result is
    // always 16 characters long.
    int i;
    CharSequence s = "idcgchgejkidkddd";
    StringBuilder sb = new StringBuilder(16);
    for(i = 15; i >= 0; --i)
    	sb.append( (char)(s.charAt(i) - 50) );
    decodedName = sb.toString();
	}
	
	/**
	 * Reverses the input, mapping u to a dot, x to u and w to a space; each character is tested
	 * once, so an x ends as u, not a dot. For example xwau gives ".a u". Strings of length 0 or 1
	 * come back unchanged, so a lone u stays u; null throws.
	 */
	public static String unscrambleString(String str)
	{
		char uCh;
		if(str.length() <= 1)
			{
			return str;
			}
		int length = str.length();
		StringBuilder sb = new StringBuilder(length);
		int i = length - 1;
		while(i >= 0)
			{
			uCh = str.charAt(i);
			if(uCh == 'u')
				uCh = '.';
            else if(uCh == 'x')
				uCh = 'u';
            else if(uCh == 'w')
				uCh = ' ';
			sb.append(uCh);
			--i;
			}
		return sb.toString();
	} // unscrambleString(...)

	public static void updateScreenSize(GameActivity activity)
	{
        Display display;
        int sdkLevel; 
        sdkLevel = Build.VERSION.SDK_INT;
        // Below API 30 the display comes from WindowManager, else from the activity; it is used
        // only on the pre-API-35 path.
        if( sdkLevel < Build.VERSION_CODES.R ) 
		    display = ((WindowManager) (activity.getSystemService( Context.WINDOW_SERVICE ) )).getDefaultDisplay();
        else display = activity.getDisplay();
        WindowMetrics windowMetrics = null;

        Point size;
		int insetSize = 0;
		
		boolean api35Plus = false;
		// Before API 35 the size is the app's display metrics, with a side inset assumed when the
		// real full-screen width differs by more than 1 pixel. From API 35 it is the window bounds
		// minus navigation-bar and cutout insets per axis: 2400x1080 bounds with a right inset of
		// 120 give 2280x1080.
		if( sdkLevel < Build.VERSION_CODES.VANILLA_ICE_CREAM ) 
		{
	        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
	        DisplayMetrics displayMetricsFullscreen = new DisplayMetrics();
	        display.getRealMetrics(displayMetricsFullscreen);
	        size = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels); // w, h
	        BitmapUtils.hasSideInset = Math.abs(displayMetricsFullscreen.widthPixels - size.x) > 1;
		} 
        else {
        	api35Plus = true;
	        windowMetrics = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
	        WindowInsets windowInsets = windowMetrics.getWindowInsets();
	        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
	        insetSize = insets.left + insets.right;
	        int horizontalInsets = insetSize;
	        insetSize = insets.top + insets.bottom;
	        Rect uiRect = windowMetrics.getBounds();
	        size = new Point(uiRect.width() - horizontalInsets, uiRect.height() - insetSize ); // w, h
	        BitmapUtils.hasSideInset = insets.right > 0;
        }

        // Reads as (landscapeFlag before API 35) or (portraitFlag from API 35). A laid-out
        // gameView then replaces each side it exceeds a quarter of: with size.x 2000, a width of
        // 400 is ignored but 1800 is used.
        if(BitmapUtils.landscapeFlag && !api35Plus 
        		|| BitmapUtils.portraitFlag && api35Plus
        		) 
        {
			if(activity.gameView != null)
	        	{
	        	int view_width = activity.gameView.getWidth(); 
	        	if(view_width > size.x / 4) // ignore a view smaller than a quarter of the screen
		        	size.x = view_width;
	        	}
			if(activity.gameView != null)
        	{
        	int view_height = activity.gameView.getHeight();
        	if(view_height > size.y / 4) // ignore a view smaller than a quarter of the screen
	        	size.y = view_height;
        	}
        }
        
        double maxSide = Math.max(size.x, size.y);
        double minSide = Math.min(size.x, size.y);
        // Sides are compared sorted, so a rotation that only swaps width and height is not a
        // change; the stored sides start at 0, so the first nonzero size always is.
        boolean sizeChanged = !(screenMaxSide == maxSide &&
        		screenMinSide == minSide);
        
        screenMaxSide = maxSide;
        screenMinSide = minSide;
        
        if(sizeChanged)
        {
			activity.needsLayout = true;
        	
			// maxSide is never below minSide, so the else branch runs only for a square size,
			// where the fit is computed with equal sides and its offsets swapped.
			if(maxSide > minSide)
				{
				screenSizeInfo = ScreenScaler.computeFit(maxSide, minSide);
				}
			else 
				{
				screenSizeInfo = ScreenScaler.computeFit(minSide, maxSide);
				double swap = screenSizeInfo.offsetX;
				screenSizeInfo.offsetX = screenSizeInfo.offsetY;
				screenSizeInfo.offsetY = swap;
				}
        	// Each spacing is a fixed multiple of unitScale; a scale of 2.5 gives spacing40 100
        	// and a touch size of 50.
        	unitScale = screenSizeInfo.scale;
        	spacing18 = 18.0 * unitScale;
        	spacing50 = 50.0 * unitScale;
        	spacing9 = 9.0 * unitScale;
        	spacing40 = 40.0 * unitScale;
        	spacing12 = 12.0 * unitScale;
        	spacing30 = 30.0 * unitScale;
        	spacing50Cached = spacing50;

    		spacing3 = 3.0 * unitScale;
    		spacing4 = 4.0 * unitScale;
			
    		TouchButton.touchSize = (float)( 20 * unitScale );
    		
    		DisplayMetrics _displayMetrics = (activity.getResources()).getDisplayMetrics();
        	BitmapUtils.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, _displayMetrics);
        	float sizeAdj = 1.0f;
        	// The factor is the square root of one fifth of PoolUtils.magnitude of the width and
        	// height in inches (pixels over dpi), and stays 1 if either dpi is below 50; a
        	// magnitude of 7.2 gives sqrt(1.44) = 1.2.
        	if(!(_displayMetrics.xdpi < 50.0f) && !(_displayMetrics.ydpi < 50.0f))
        		sizeAdj = (float)Math.sqrt(
        			PoolUtils.magnitude(_displayMetrics.widthPixels / _displayMetrics.xdpi, _displayMetrics.heightPixels / _displayMetrics.ydpi) / 5.0);
        	BitmapUtils.screenSizeFactor = sizeAdj;
            BitmapUtils.scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, _displayMetrics);
            // sp size over dp size for one unit, so it follows the user's font scale apart from
            // screen density.
            BitmapUtils.fontScale = BitmapUtils.scaledDensity / BitmapUtils.density;
        	}
		
	} // updateScreenSize()
	
} // class DisplayUtils
