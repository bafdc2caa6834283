package tw.telvotix.favorite;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The work a push message with a data payload schedules; it is handed no data.
 */
public class MyWorker extends Worker {

    final String TAG = MyWorker.class.getSimpleName();

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Always succeeds, so WorkManager never retries it; there is no input data to read.
        Log.d(TAG, "push message data received; nothing more to do");
        return Result.success();
    }
}
