/*
 * Describes an image view in a configured layout. It creates a RoundedImageView, then applies the
 * corner radius, an optional tint and an optional remote image on top of the base view
 * configuration.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

public class ImageViewCfg extends ViewCfg {
  private int tintColor;
  private String url;

  public int getTintColor() {
    return tintColor;
  }

  public void setTintColor(String tintColor) {
    // The tint string is parsed with 0 as the fallback, and configure treats 0 as no tint, so an
    // unparsable value leaves the image untinted.
    this.tintColor = ColorUtils.parseRGBAColor(tintColor, 0);
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public View createView(Context context) {
    return new RoundedImageView(context);
  }

  @Override
  public void configure(ConstraintLayout constraintLayout, View view) {
    super.configure(constraintLayout, view);
    // Views of other types, such as a reused field view, get only the base configuration.
    if (view instanceof RoundedImageView) {
      RoundedImageView imageView = (RoundedImageView) view;
      imageView.setCornerRadius(convertSize(view.getContext(), getCornerRadius()));
      if (tintColor != 0) {
        imageView.setColorFilter(tintColor);
      }
      if (!StringUtils.isEmpty(url)) {
        // The URL is adapted to the screen density before Picasso loads it, and fit() scales it to
        // the view's size.
        Picasso.get().load(ServerUtils.getIconUrlDependingOnScreenDPI(view.getContext(), url)).fit().into(imageView);
      }
    }
  }
}
