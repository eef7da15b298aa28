/*
 * Checks that the finished-files list loads ten rows at a time, newest first, as it is scrolled to
 * its end. listWith() adds rows named clip1 to clipN in order and opens the main screen.
 * scrollToEnd() reads the name on the last laid-out item before giving the next page 500 ms of
 * looper time to arrive. The item count is always one more than the rows shown, and the first
 * appended page starts at position 11.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PagingTest extends AppTestBase {

    // 25 finished files come in pages of ten, newest first, as the list is scrolled to its end.
    @Test
    public void finishedFilesLoadPageByPageAsTheListScrolls() throws Exception {
        // 25 rows give pages of 10, 10 and 5: counts 11, 21 and 26, and last names clip16, clip6
        // and clip1.
        RecyclerView list = listWith(25);
        List<Integer> insertedAt = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedAt.add(positionStart);
            }
        });
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("clip16", scrollToEnd(list));
        assertEquals(21, list.getAdapter().getItemCount());
        // The observer saw one insertion, starting at 11, so the second page was appended after
        // the 11 items already there.
        assertEquals(List.of(11), insertedAt);
        assertEquals("clip6", scrollToEnd(list));
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("clip1", scrollToEnd(list));
        // Once clip1 is shown, scrolling again adds no items.
        assertEquals(26, list.getAdapter().getItemCount());
    }

    // Scrolling again while a page is pending asks for no second page; an empty last page adds nothing.
    @Test
    public void scrollingAgainBeforeThePageArrivesSkipsNoPage() throws Exception {
        RecyclerView list = listWith(20);
        // The list is scrolled to its end, back and to its end again before the page can arrive,
        // yet exactly one page of ten is added (count 21).
        list.scrollBy(0, 100000);
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(21, list.getAdapter().getItemCount());
        // With 20 rows the second page ends at clip1, and the further request returns an empty
        // page that leaves the count at 21.
        assertEquals("clip1", scrollToEnd(list));
        assertEquals(21, list.getAdapter().getItemCount());
    }

    private static RecyclerView listWith(int files) throws InterruptedException {
        pastFirstStart();
        for (int i = 1; i <= files; i++) {
            String path = "/nowhere/clip" + i + ".mp4";
            // Each row gets its own path, the title "clip"+i and the source id i.
            MyApplication.cacheManager.addRecording("video", path, 1000, "text", "clip" + i, "", "", "user", "" + i,
                    5000, "", path, "");
            // The 2 ms pause keeps each row's insertion time apart from the next, which the
            // newest-first order relies on.
            Thread.sleep(2);
        }
        return startMain().findViewById(R.id.recyclerView);
    }

    private static String scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        idle();
        // Throws if the last adapter position has no laid-out holder, so the 100000-pixel scroll
        // must reach the end.
        View end = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        String last = ((TextView) end.findViewById(R.id.file_name_text)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return last;
    }
}
