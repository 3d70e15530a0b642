package com.talderix.id1723432871092.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** 应用Activity的基础布局 */
public final class ActivityMainBinding implements ViewBinding {

     /**
      * Returned by getRoot as the root view of the activity layout.
      */
     private ConstraintLayout root;

    /// The root view of the layout file associated with {@link ActivityMainBinding}.
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

}
