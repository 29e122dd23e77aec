/*
 * Preview panel for one FileItem. setData fills in the icon, name, modified date and size. For a
 * directory the size comes from a SizeCounterThread, which calls back onProgress and onDone from
 * its own thread. Those callbacks post the text to the UI thread through the Activity context.
 * isCancelled tells the thread to stop after cancelCalculation, or while SelectionHelper.sPending
 * is set.
 */
package com.melsavio.filemanager.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.threads.SizeCounterThread;
import com.melsavio.filemanager.util.FileUtils;

public class NormalPreview extends LinearLayout implements SizeCounterThread.CounterListener
{
    Context context ;

    private TextView sizeView ;
    /**
     * Never reset in this class, so once cancelled this preview stops showing size updates.
     */
    private boolean calculationCancelled ;
    public NormalPreview (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context ;
        this.setId(R.id.normal_preview);
    }


    public void setData(FileItem node)
    {
        ((ImageView)findViewById(R.id.icon)).setImageResource(node.getIconRes());
        ((TextView)findViewById(R.id.name)).setText(node.getName());
        ((TextView)findViewById(R.id.date)).setText(context.getResources().getString(R.string.modify_time,
                                FileUtils.formatDateClassical(node.getModifiedTime())));
        if (node.isDirectory())
        {

            // The thread starts before sizeView is assigned. A callback that arrives in that gap
            // finds sizeView null and is skipped.
            SizeCounterThread counterThread = new SizeCounterThread(node,this) ;
            counterThread .start();
            sizeView = (TextView)findViewById(R.id.size) ;
        }
        else
        {
            ((TextView)findViewById(R.id.size)).setText(FileUtils.formatFileSize(node.getSize()));
        }
    }

    @Override
    public void onProgress(final long size)
    {
        // The context must be an Activity for the cast to work. While counting, the text reads as
        // the formatted size followed by the in_cal string in parentheses.
        if (!calculationCancelled && sizeView != null)
        {
            ((Activity)context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    StringBuffer sb = new StringBuffer() ;
                    sb .append(FileUtils.formatFileSize(size) ).append(" (").append(context.getString(R.string.in_cal)).append(")") ;
                    sizeView.setText(sb);
                }
            });
        }
    }

    @Override
    public void onDone(final long size)
    {
        if (!calculationCancelled && sizeView != null)
        {
            ((Activity)context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    StringBuffer sb = new StringBuffer() ;
                    sb .append(FileUtils.formatFileSize(size)) ;
                    sizeView.setText(sb);
                }
            });
        }
    }

    @Override
    public boolean isCancelled()
    {
        // The counter thread sees itself as cancelled if either this preview was cancelled or
        // SelectionHelper.sPending is set.
        return calculationCancelled || SelectionHelper.sPending;
    }

    public void cancelCalculation()
    {
        calculationCancelled = true ;
    }
}
