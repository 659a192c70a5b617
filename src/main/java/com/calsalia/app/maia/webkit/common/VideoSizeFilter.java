/*
 * Matisse picker filter that rejects videos at or above a maximum size in megabytes and gives the
 * reason in a dialog. constraintTypes returns all video types, and needFiltering uses them so that
 * other media pass unchecked.
 */
package com.calsalia.app.maia.webkit.common;

import android.content.Context;

import com.calsalia.app.maia.webkit.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.HashSet;
import java.util.Set;

public class VideoSizeFilter extends Filter {

    private int mMaxSize;

    public VideoSizeFilter(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        HashSet<MimeType> mimeTypes = new HashSet<>();
        mimeTypes.add(MimeType.MP4);
        return MimeType.ofVideo();
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) return null;

        // Whole megabytes by integer division: with mMaxSize 10, a file of 10,485,759 bytes counts
        // as 9 and passes, while 10,485,760 bytes counts as 10 and is rejected.
        long size = item.size / 1024 / 1024;
        if (size >= mMaxSize) {
            return new IncapableCause(IncapableCause.DIALOG, context.getString(R.string.maia_webkit_error_video, mMaxSize + ""));
        }
        return null;
    }
}
