/*
 * Caches findViewById results per parent in a SparseArray stored as the parent's tag, so that tag
 * must be unset or already hold this array.
 */
package com.zalrerix.lelink2.util;

import android.util.SparseArray;
import android.view.View;

public class ViewCache
{
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View parentView, int id)
    {
        SparseArray<View> cachedIdArray = (SparseArray<View>) parentView.getTag();
        if (null == cachedIdArray)
        {
            cachedIdArray = new SparseArray<View>();
            parentView.setTag(cachedIdArray);
        }
        View childView = cachedIdArray.get(id);
        if (childView == null)
        {
            childView = parentView.findViewById(id);
            cachedIdArray.put(id, childView);
        }
        return (T) childView;
    }

}
