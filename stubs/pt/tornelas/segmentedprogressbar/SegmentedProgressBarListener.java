// Stand-in for tornelas' SegmentedProgressBarListener.
package pt.tornelas.segmentedprogressbar;

public interface SegmentedProgressBarListener {

    void onPage(int oldPageIndex, int newPageIndex);

    void onFinished();
}
