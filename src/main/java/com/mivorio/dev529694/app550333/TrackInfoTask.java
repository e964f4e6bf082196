package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;

/**
 * A background read of a track's information for the track-info dialog.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
