/*
 * Reads theme and textAppearance attributes for a view and builds a themed context from them.
 * wrapThemeContext uses the text appearance style as the base theme of a new ContextThemeWrapper
 * and then applies any theme attribute on top with force. It returns the original context when
 * there is no text appearance or when the context is already wrapped with the same style.
 */
package themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import resources.Attr;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeUtils
{
  /**
   * Index 0 is the platform theme attribute and index 1 the app one; getThemeResourceId reads the
   * indices in that order.
   */
  public static final int[] themeAttrs = {
    android.R.attr.theme, Attr.theme};
  public static final int[] textAppearanceAttrs = {Attr.textAppearance};

  public static int getThemeResourceId(Context context, AttributeSet attrs)
  {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, themeAttrs);
 
    int androidThemeId = typedArray.getResourceId(0, 0);
 
    int appThemeId = typedArray.getResourceId(1, 0);
 
    typedArray.recycle();
    // The platform attribute wins when set. For example, platform 0 and app X yields X, and 0
    // means neither is set.
    return androidThemeId == 0 ? appThemeId : androidThemeId;
  }

  public static int getTextAppearanceResourceId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    // defStyleAttr and defStyleRes supply a textAppearance when the attribute set does not have
    // one.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, textAppearanceAttrs, defStyleAttr, defStyleRes);
 
    int textAppearanceId = typedArray.getResourceId(0, 0);
 
    typedArray.recycle();
    return textAppearanceId;
  }

  public static Context wrapThemeContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    int textAppearanceId = getTextAppearanceResourceId(context, attrs, defStyleAttr, defStyleRes);
 
    // Avoids wrapping again a context that already uses this same text appearance style.
    boolean alreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == textAppearanceId;
    if (textAppearanceId != 0 && !alreadyWrapped) {
      ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, textAppearanceId);
 
      int themeId = getThemeResourceId(context, attrs);
      if (themeId != 0) {
        // force=true lets theme values override values of the same attributes set by the text
        // appearance base.
        themeWrapper.getTheme().applyStyle(themeId, true);
      }
      return themeWrapper;
    }
    return context;
  }
}
