/*
 * Search screen: a text box with suggestions, a voice-input button and a list of the three latest
 * searches, stored in the SQLite table search_log through SearchLogDbHelper. onCreateView inflates
 * the layout and prepares a MainMenu config; onActivityCreated then finds the views, wires the
 * buttons and fills the history list. Pressing search, or tapping a history row, sets
 * selectedKeyword and calls openSearch, which records the keyword before starting MainActivity. A
 * long press on a history row asks for confirmation, deletes that row by _id and reloads the list.
 * The results array and idMap share list positions.
 */
package tw.telvotix.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ResourceType")
public class fragment_search extends Fragment {

    final String TAG = fragment_search.class.getSimpleName();
    Activity activity;
    MainMenu config;
    /**
     * Keywords shown in the history list, index-aligned with its rows and replaced by each
     * loadRecentSearches call.
     */
    String[] results;

    LinearLayout layoutAll;
    Button deleteButton, micButton;
    AutoCompleteTextView searchInput;
    ListView logList;
    String selectedKeyword;
    Button searchButton;

    /**
     * Row _id kept from confirmDelete until the dialog's Yes button uses it.
     */
    String pendingDeleteId;
    /**
     * Maps a history list position to that row's _id as text.
     */
    HashMap<Integer, String> idMap;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        activity = getActivity();
        config = new MainMenu();
        // recordSearch later calls updateTimestamp on this config.
        config.initDeviceInfo(activity);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be found before listeners are set on them, and
        // loadRecentSearches looks up its own ListView.
        findViews();
        setupSearchViews();
        loadRecentSearches();
    }

    /**
     * Finds views from the layout file
     */
    void findViews() {
        // These lookups go through the activity's view tree, not the inflated root, so they work
        // only once the fragment's view is inside the activity, as it is by onActivityCreated.
        layoutAll = (LinearLayout) activity.findViewById(R.id.lay_search_all);
        deleteButton = (Button) activity.findViewById(R.id.btn_del);
        micButton = (Button) activity.findViewById(R.id.btn_mic);
        searchButton = (Button) activity.findViewById(R.id.btn_search);
        searchInput = (AutoCompleteTextView) activity.findViewById(R.id.autoComplete);
    }

    /**
     * Sets up the search input, its auto completion and the buttons
     */
    void setupSearchViews() {

        searchInput.setThreshold(1); // after entered 1 word, then start auto
        // completion
        searchInput.setAdapter(new SuggestAdapter(this.activity, searchInput.getText().toString()));
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.v(TAG, "hasFocus");
                }
            }
        });

        // Example: a topMenuHeight of 100 gives btnSize 70 and a delete button height of 49. The
        // button's width becomes 70% of the width set in the layout.
        int btnSize = (int) (MainMenu.topMenuHeight * 0.7);
        ViewGroup.LayoutParams layoutParams = deleteButton.getLayoutParams();
        layoutParams.height = (int) (btnSize * 0.7);
        layoutParams.width = (int) (layoutParams.width * 0.7);
        deleteButton.setLayoutParams(layoutParams);

        micButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tryVoiceSearch();
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyword is read untrimmed at click time. recordSearch trims its own copy,
                // but openSearch still passes the raw text to MainActivity.
                selectedKeyword = searchInput.getText().toString();
                openSearch();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText(""); // clean the input
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result of the voice request from startVoiceSearch is handled; any other result
        // goes straight to the superclass.
        if (requestCode == REQ_VOICE_SEARCH && resultCode == Activity.RESULT_OK) {
            ArrayList<String> thingsYouSaid = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // This local array shadows the results field, so the history list and its click
            // positions are left untouched.
            String[] results = new String[thingsYouSaid.size()];
            for (int i = 0; i < thingsYouSaid.size(); i++) {
                results[i] = thingsYouSaid.get(i);
            }
            // Only the first recognized candidate is used; it fills the box without starting a
            // search.
            String keyword = results[0];

            if (keyword != null && !"".equals(keyword)) {
                searchInput.setText(keyword);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Request code that ties startActivityForResult in startVoiceSearch to the check in
     * onActivityResult.
     */
    private final static int REQ_VOICE_SEARCH = 1235;

    public void tryVoiceSearch() {
        PackageManager pm = this.getActivity().getPackageManager();
        // Asks for any activity that handles speech recognition. With none, a long toast says
        // voice search may not be supported, instead of launching an intent nothing can receive.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            startVoiceSearch();
        } else {
            Toast.makeText(this.activity, "您的手機可能不支援語音查詢功能", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts speech recognition to accept the user's query
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Sets the free-form language model and a spoken prompt before the recognizer is started
        // for a result.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出關鍵字");
        startActivityForResult(intent, REQ_VOICE_SEARCH);
    }

    /**
     * Records the keyword and opens the search activity
     */
    void openSearch() {
        // The keyword is recorded first, so the history table already holds it when the list is
        // next loaded.
        recordSearch(selectedKeyword);

        Intent intent = new Intent();
        intent.setClass(this.activity, MainActivity.class);

        Bundle bundle = new Bundle();
        // MainActivity receives pType set to search and the keyword under k.
        bundle.putString("pType", "search");
        bundle.putString("k", this.selectedKeyword);
        intent.putExtras(bundle);
        // start search activity
        this.activity.startActivity(intent);
    }

    /**
     * A click on a search history entry searches it again
     * */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            // position indexes results, which loadRecentSearches fills in the same order as the
            // list adapter.
            selectedKeyword = results[position];
            openSearch();

        }
    };

    /**
     * Asks whether to delete a search log record
     * 
     * @param recordId
     */
    void confirmDelete(String recordId) {
        // Only one pending id is kept, so the latest confirmDelete call decides which row the Yes
        // button removes.
        this.pendingDeleteId = recordId;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
        alertBuilder.setTitle("刪除提示");
        alertBuilder.setMessage("是否刪除此筆資料")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On success the list is reloaded, dropping the deleted keyword and its id
                        // mapping. On failure a toast reports it and the list stays as it was.
                        if (deleteLog(pendingDeleteId)) {
                            Toast.makeText(
                                    activity,
                                    "資料已刪除!",
                                    Toast.LENGTH_SHORT).show();
                            loadRecentSearches();
                        } else {
                            Toast.makeText(
                                    activity,
                                    "刪除失敗!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Any exception from showing the dialog is printed and no deletion is offered.
        try {
            alertBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return whether the record was deleted
     */
    boolean deleteLog(String recId) {
        // A fresh helper and connection are opened for each delete, and finally closes the
        // connection whether the delete succeeds or fails.
        SearchLogDbHelper dbSearchLog = new SearchLogDbHelper(activity);
        SQLiteDatabase db = dbSearchLog.getReadableDatabase();

        try {
            // recId comes from idMap, which holds the _id of the long-pressed row, and is placed
            // directly into the SQL text.
            String sql = "delete from search_log where _id=" + recId;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
        // True means execSQL did not throw. An id that matches no row still returns true, because
        // deleting zero rows is not an error.
        return true;
    }

    /**
     * Writes keyword & timestamp to sqlite db
     * @param keyword - the searched keyword
     * */
    public void recordSearch(String keyword) {

        // The timestamp is refreshed before the blank check, so even an empty search updates
        // MainMenu.currentTimestamp, which the write below stores as sys_date.
        config.updateTimestamp();

        if (keyword == null || "".equals(keyword.trim()))
            return;

        // Example: "  cafe " is stored as "cafe", so searches that differ only in surrounding
        // spaces share one row.
        keyword = keyword.trim();

        SearchLogDbHelper dbSearchLog = new SearchLogDbHelper(activity);
        SQLiteDatabase db = dbSearchLog.getReadableDatabase();

        int counter = 0;
        Cursor c = null;

        try {
            String sql = "select * from search_log where cname=? order by sys_date desc";

            c = db.rawQuery(sql, new String[] { keyword });
            c.moveToFirst();
            // The loop reads only the first, newest matching row. With no match, getInt on the
            // empty cursor throws; the exception is printed and counter stays 0, which picks the
            // insert branch.
            for (int i = 0; i < 1; i++) {
                counter = c.getInt(c.getColumnIndex("counter"));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        // A known keyword gets its counter raised and its date refreshed, so a row at counter 2
        // becomes 3. New keywords start at 1, so this method never stores counter 0.
        if (counter > 0) {
            ContentValues cv = new ContentValues();
            cv.put("counter", ++counter);
            cv.put("sys_date", MainMenu.currentTimestamp);

            // The update matches on cname, so every row with this keyword is changed.
            db.update("search_log", cv, "cname=?", new String[] { keyword });
        } else {
            ContentValues cv = new ContentValues();
            cv.put("cname", keyword);
            cv.put("counter", 1);
            cv.put("sys_date", MainMenu.currentTimestamp);

            db.insert("search_log", null, cv);
        }
        // The connection is closed here, after the write, rather than in the finally above.
        db.close();
    }

    /**
     * Shows the search log in a ListView of up to 3 items: sets OnItemClickListener &
     * OnItemLongClickListener
     */
    void loadRecentSearches() {
        // At most three keywords are shown, and logs is sized to this cap.
        int limits = 3;
        idMap = new HashMap<Integer, String>();

        // Keep search history to show in ListView
        SearchLogDbHelper dbSearchLog = new SearchLogDbHelper(activity);
        SQLiteDatabase db = dbSearchLog.getReadableDatabase();

        Cursor c = null;

        String[] logs = new String[limits];
        int count = 0;

        try {
            // Newest first by sys_date, with the higher _id winning ties.
            String sql = "select * from search_log order by sys_date desc,_id desc";
            c = db.rawQuery(sql, null);
            c.moveToFirst();
            // Example: with five rows, rows 0 to 2 are copied and the loop breaks at i = 3,
            // leaving count 3; with two rows, count is 2.
            for (int i = 0; i < c.getCount(); i++) {
                if (i < limits) {
                    logs[i] = c.getString(c.getColumnIndex("cname"));
                    // idMap keys match the positions in logs, so a list position maps to its row's
                    // _id.
                    idMap.put(i, c.getString(c.getColumnIndex("_id")));
                    count++;
                    c.moveToNext();
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed only together with the cursor, inside this check.
            if (c != null && !c.isClosed()) {
                c.close();
                db.close();
            }
        }

        // With no rows, the list is rebuilt empty.
        results = new String[count];
        // Copying just count entries keeps the unused null slots of logs out of the list, so two
        // rows give a two-item list, not three.
        for (int k = 0; k < count; k++) {
            results[k] = logs[k];
        }

        logList = (ListView) this.activity.findViewById(R.id.search_log_list);
        // Each call installs a new adapter and new listeners, so reloading after a delete replaces
        // the previous list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity,
                R.layout.search_list_item, results);
        logList.setAdapter(adapter);
        logList.setOnItemClickListener(itemClickListener);
        logList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View arg1, int pos, long arg3) {
                // Looks up the row id for the pressed position and returns true to mark the long
                // press as handled.
                String recId = idMap.get(pos);
                confirmDelete(recId);
                return true;
            }
        });
    }

}
