/*
 * Completion callback for a ReviewInfo request made for MainActivity: a successful task's
 * ReviewInfo is handed to launchReviewFlow on that activity, and a failed task is dropped without
 * notice.
 */
package t2;

import com.calriza.touchassistant.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

/**
 * Launches the review flow once the review request has succeeded.
 */
public final class TaskCompleteListener implements OnCompleteListener<ReviewInfo> {

    public final MainActivity activity;

    public TaskCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // getResult throws on a failed task, so this check has to come first.
        if (task.isSuccessful()) {
            new FakeReviewManager(activity).launchReviewFlow(activity, task.getResult());
        }
    }
}
