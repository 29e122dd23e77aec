/*
 * Forwards each width change to the ColumnNodeListFragment given through setFragmentContent. It
 * does so only when hosted by a PermissionActivity whose fragment currently shows a
 * ColumnNodeListFragment.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.fragments.ColumnNodeListFragment;

/**
 * Title row that passes its new width to the column fragment for updateNameColumnCollapse.
 */
public class NodeListTitleContainer extends LinearLayout
{

    Context context ;
    ColumnNodeListFragment fragment ;
    public NodeListTitleContainer(Context context)
    {
        this(context , null) ;
    }

    public NodeListTitleContainer(Context context, AttributeSet attrs)
    {
        this(context, attrs , 0);
    }

    public NodeListTitleContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context ;
    }

    /**
     * Must be called before a qualifying size change, because onSizeChanged dereferences this
     * field.
     */
    public void setFragmentContent(ColumnNodeListFragment fragment)
    {
        this.fragment = fragment ;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (context instanceof PermissionActivity)
        {
            PermissionActivity permissionActivity = (PermissionActivity)context ;
            // The check looks at the activity's current fragment, but the call goes to the
            // fragment stored through setFragmentContent.
            if (permissionActivity .fragment .getCurrentFragment() instanceof  ColumnNodeListFragment)
            {
                fragment .updateNameColumnCollapse(w) ;
            }

        }
    }
}
