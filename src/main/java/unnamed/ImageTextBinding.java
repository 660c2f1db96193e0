/*
 * Data-binding base that holds an item's image view and label view as public final fields,
 * assigned once in the constructor from the arguments the generated subclass passes in.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for an item that has an image and a label.
 */
public abstract class ImageTextBinding extends ViewDataBinding {
  public final AppCompatImageView imageView;

  public final AppCompatTextView titleView;

  protected ImageTextBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView cardPicture,
                 AppCompatTextView cardText1) {
    super(bindingComponent, root, localFieldCount);
    // cardPicture becomes imageView and cardText1 becomes titleView.
    this.imageView = cardPicture;
    this.titleView = cardText1;
  }
}
