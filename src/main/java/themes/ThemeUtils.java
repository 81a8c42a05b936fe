package themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import resources.Attr;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeUtils
{
  public static final int[] themeAttrs = {
    android.R.attr.theme, Attr.theme};
  public static final int[] textAppearanceAttrs = {Attr.textAppearance};

  /**
   * Returns android:theme, or the app-namespace theme when the former is unset; 0 when neither is
   * given.
   */
  public static int getThemeResourceId(Context paramContext, AttributeSet paramAttributeSet)
  {
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, themeAttrs);
 
    int i = localTypedArray.getResourceId(0, 0);
 
    int j = localTypedArray.getResourceId(1, 0);
 
    // Recycled before returning; the array must not be read after this.
    localTypedArray.recycle();
    return i == 0 ? j : i;
  }

  /**
   * Falls back to the given default style attribute and style resource; 0 when no textAppearance
   * resolves.
   */
  public static int getTextAppearanceResourceId(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, textAppearanceAttrs, paramInt1, paramInt2);
 
    int i = localTypedArray.getResourceId(0, 0);
 
    localTypedArray.recycle();
    return i;
  }

  public static Context wrapThemeContext(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    int i = getTextAppearanceResourceId(paramContext, paramAttributeSet, paramInt1, paramInt2);
 
    // When the context already carries this resource id, no new wrapper is made, so repeated calls
    // don't nest wrappers.
    boolean bool = (paramContext instanceof ContextThemeWrapper) ? ((ContextThemeWrapper)paramContext).getThemeResId() == i : false;
    if ((i != 0) && (!bool)) {
      ContextThemeWrapper localContextThemeWrapper = new ContextThemeWrapper(paramContext, i);
 
      int j = getThemeResourceId(paramContext, paramAttributeSet);
      if (j != 0) {
        // Applied with force true, so same-named values from the attribute set's theme override
        // those already in the wrapper.
        localContextThemeWrapper.getTheme().applyStyle(j, true);
      }
      return localContextThemeWrapper;
    }
    return paramContext;
  }
}
