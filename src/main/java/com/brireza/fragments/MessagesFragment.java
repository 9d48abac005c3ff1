/*
 * Shows the inbox as a paged, swipeable list of conversations. Page 1 is requested when the
 * fragment attaches. Each INBOX_MESSAGES reply appends its entries to messages and records the
 * current and total page numbers, and drawing the last row asks for the next page. A tap opens the
 * conversation for a result. A long press enters edit mode, where taps toggle selection and the
 * options menu deletes the selected rows, while the swipe menu deletes a single row. Deletions
 * remove rows locally at once, and their DELETE_MESSAGE replies are ignored. A user id set
 * beforehand is looked up in the next inbox reply and opened if found.
 */
package com.brireza.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.activities.MessageDetailsActivity;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.SessionManager;
import com.brireza.session.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends BaseFragment implements ApiCallback {

    private SwipeMenuListView messagesList;
    private TextView emptyText;

    /**
     * Created once, when the first page is parsed. onStart and the delete paths check it for null
     * because they can run before that.
     */
    private MessagesAdapter adapter;

    /**
     * Backs the adapter directly, so removals and appends here appear after notifyDataSetChanged.
     * It survives view recreation because onCreateView creates it only when null.
     */
    private ArrayList<Message> messages;
    /**
     * A long press sets this, and delete or exitEditMode clears it. While it is set, taps toggle
     * selection instead of opening a conversation.
     */
    private boolean editMode = false;
    /**
     * A conversation partner's id to open automatically. Only setHighlightUserId sets it, and the
     * next inbox reply clears it.
     */
    private String highlightUserId;
    /**
     * Index of the row whose conversation was opened last, or -1 when none. A RESULT_OK return
     * from the conversation removes the row at this index.
     */
    private int selectedPosition = -1;
    /**
     * currentPage and totalPages come from the last reply's page_numbers. Both stay 0 until a
     * reply has been parsed, which loadNextPage treats as nothing loaded yet.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Set while a requested inbox page awaits its reply.
     */
    private boolean loadingPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        View root = inflater.inflate(R.layout.inbox_fragment_2, container, false);
        messagesList = (SwipeMenuListView) root.findViewById(R.id.messages_list_view);
        emptyText = (TextView) root.findViewById(R.id.empty_message);
        if (messages == null) {
            messages = new ArrayList<>();
        }

        return root;
    }

    /**
     * Keeps only an id that parses as a positive long. For example "42" is kept, while "0", "abc"
     * or null leave the field null, because the parse exception is caught.
     */
    public void setHighlightUserId(String userId) {
        highlightUserId =null;
        try {
            long uid = Long.valueOf(userId);
            if (uid > 0) {
                highlightUserId = userId;
            }
        } catch (Exception e) {
            highlightUserId = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the rows when the fragment returns, for instance after opening a conversation
        // changed its read and highlight flags.
        if (messagesList != null && adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Page 1 is requested on attach, before onCreateView. The reply's handling uses the list
        // and empty-text views, so the view must exist by the time it arrives.
        loadMessages(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.message_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_delete) {

            AppUtils.showConfirmDialog(getActivity(),
                getString(R.string.delete_messages_confirm),
                getString(R.string.action_delete),
                getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedMessages();
                    }
                });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteSelectedMessages()
    {
        // Leaves edit mode and hides the delete menu before the selected rows are removed.
        setHasOptionsMenu(false);
        editMode = false;

        ArrayList<String> ids = new ArrayList<>();
        // The i-- after each removal keeps the index on the element that shifted into the freed
        // slot. For example, with rows A and B selected at 0 and 1, removing A moves B to 0, and i
        // returns to 0 so B is still checked.
        for (int i=0; i< messages.size(); i++) {
            Message message = messages.get(i);
            if (message.selected) {
                // The server is told which conversations to delete by userId, the refuid of each
                // row, not by msgId.
                ids.add(message.userId);
                messages.remove(message);
                i--;
            }
        }
        // No request is sent when nothing was selected, but the rows are still refreshed.
        if (ids.size() > 0)
            ApiRequests.deleteMessages(this, ids);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private SwipeMenuListView getMessagesList() {
        return messagesList;
    }

    private SwipeMenuListView.OnMenuItemClickListener createMenuItemListener()
    {
        return new MenuItemClickListener();
    }

    private void exitEditMode()
    {
        setHasOptionsMenu(false);
        editMode = false;

        for (Message msg : messages) {
            msg.selected = false;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 414 is the request code used when opening a conversation
        if (resultCode == Activity.RESULT_OK && requestCode == 414) {
            // Guards against a stale index: -1 when no conversation was opened, or a position past
            // the end after rows were deleted.
            if (selectedPosition < messages.size() && selectedPosition != -1) {
                messages.remove(selectedPosition);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed()
    {
        // Returns true when the back press was used to leave edit mode, and false otherwise.
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    private void loadMessages(int page)
    {
        // Blocks loadNextPage until onResult clears it for the reply.
        loadingPage = true;
        showLoading();
        ApiRequests.getInbox(this, page);
    }

    @Override
    public void onResult(Response response, JSONObject data)
    {
        // Replies that arrive after the fragment is detached are dropped, since their handling
        // needs getString, the activity and the views.
        if (!isAdded()) return;

        // Delete replies leave the loading state and the list untouched, because the rows were
        // already removed locally.
        if (response.requestType == RequestType.DELETE_MESSAGE) return;

        hideLoading();
        // Cleared for every other reply, including failed ones. Drawing the last row again can
        // then retry the same page.
        loadingPage = false;

        if (response.status == ResultStatus.SUCCESS){

            if (response.requestType == RequestType.INBOX_MESSAGES) {

                try {
                    // Both the rows and the page numbers sit under data.messages. If any key is
                    // missing, the error is logged and neither the parsing nor the page-number
                    // update happens.
                    final JSONArray jsonArray = response.data.getJSONObject("data").getJSONObject("messages").getJSONArray("data");
                    JSONObject pagesData = response.data.getJSONObject("data").getJSONObject("messages").getJSONObject("page_numbers");
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                    parseMessages(jsonArray);

                    currentPage = pagesData.getInt("current");
                    totalPages = pagesData.getInt("total");
                } catch (JSONException e) {
                    CrashLogger.logMsgs(e);
                }

                // Runs even after a parse error. It shows the empty-inbox text whenever no rows
                // are held.
                updateEmptyState(response.requestType);

                // open the conversation that was requested before the inbox was loaded
                if (highlightUserId != null)
                {
                    Message requested = null;
                    for (Message obj : messages) {
                        if (obj.userId.equals(highlightUserId)) {
                            requested = obj;
                            break;
                        }
                    }

                    // Cleared before the lookup result is used, so the id is tried against one
                    // inbox reply only. A conversation that appears on a later page is not opened.
                    highlightUserId = null;
                    if (requested != null) {
                        // Stored so that a RESULT_OK return from this conversation removes the
                        // matching row.
                        selectedPosition = messages.indexOf(requested);

                        // Unlike a tap, this path sets only read and leaves highlighted true.
                        if (requested.highlighted)
                            requested.read = true;

                        openMessage(requested);
                    }
                }
            }
        }
    }

    private void openMessage(Message message) {

        Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
        intent.putExtra("user_id", message.userId);
        intent.putExtra("is_from_mailbox", true);
        // Request code 414 matches the check in onActivityResult.
        startActivityForResult(intent, 414);
    }

    private void updateEmptyState(RequestType requestType)
    {
        // An empty list shows the text for its request type. Any other case hides it with
        // INVISIBLE, which keeps its layout space.
        if (requestType == RequestType.INBOX_MESSAGES && messages.size() == 0)
        {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_messages_in_inbox));
        }
        else if (requestType == RequestType.SENT_MESSAGES && messages.size() == 0)
        {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_messages_in_sent));
        }
        else {
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    private void parseMessages(JSONArray jsonArray)
    {
        // Each entry is parsed on its own, so a JSONException drops only that entry.
        for (int i=0; i < jsonArray.length(); i++) {

            try {
                JSONObject obj = jsonArray.getJSONObject(i);

                Message msg = new Message();
                JSONObject user = obj.getJSONObject("userdata");

                // Newlines and carriage returns become spaces in the preview text.
                msg.text = AppUtils.getJsonString("message", obj).replace("\n", " ").replace("\r", " ");
                // sendtime is parsed with the pattern yyyy-MM-dd HH:mm:ss and stored as a relative
                // time string.
                msg.sendTime = AppUtils.getRelativeTime(AppUtils.getJsonString("sendtime", obj), "yyyy-MM-dd HH:mm:ss", getActivity());
                msg.read = AppUtils.getJsonFlag("flagread", obj);
                msg.msgId = AppUtils.getJsonString("msg_id", obj);
                msg.online = AppUtils.getJsonFlag("is_online", obj);
                msg.favorite = AppUtils.getJsonFlag("in_fav", obj);
                msg.highlighted = AppUtils.getJsonFlag("highlight", obj);
                msg.userId = AppUtils.getJsonString("refuid", obj);
                msg.senderId = AppUtils.getJsonString("senderid", obj);
                // user
                msg.verified = AppUtils.getJsonFlag("verified", user);
                msg.name = AppUtils.getJsonString("line1", user);
                msg.details = AppUtils.getJsonString("line2", user);
                // line3 is read only when the isTablet resource is true, and stays unset
                // otherwise.
                if (getActivity().getResources().getBoolean(R.bool.isTablet))
                    msg.line3 = AppUtils.getJsonString("line3", user);
                msg.snapUrl = AppUtils.getJsonString("userdata_snap", user);
                messages.add(msg);

            } catch (JSONException e) {
                CrashLogger.logMsgs(e);
            }
        }

        // The host's ad is also paused whenever message ads should be shown.
        if (messages.size() != 0 && !PreferenceStore.shouldShowMessageAds(getView().getContext())) {
            resumeHostAd();
        }
        else {
            pauseHostAd();
        }

        // The adapter and the click listeners are installed with the first page only. Later pages
        // just notify the adapter, because it wraps the same messages list.
        if(messagesList.getAdapter() == null) {
            adapter = new MessagesAdapter(getContext(), messages);
            messagesList.setAdapter(adapter);
            messagesList.setOnItemClickListener(new ItemClickListener());
            messagesList.setOnItemLongClickListener(new LongClickListener());
        }
        adapter.notifyDataSetChanged();
    }

    private void loadNextPage()
    {
        // currentPage is 0 until a page has loaded. At 2 of 3, page 3 is requested; at 3 of 3,
        // nothing more is requested. Nor is anything while a page is on its way.
        if ((currentPage < totalPages || currentPage == 0) && !loadingPage)
            loadMessages(currentPage+1);
    }

    /**
     * Changes only the tapped row's background directly, without notifying the adapter. getView
     * applies the same colours from the selected flag when the row is redrawn.
     */
    private void toggleSelection(int position, View view) {
        Message message = messages.get(position);

        if (!message.selected) {
            message.selected = true;
            view.setBackgroundResource(R.color.light_blue);
        }else{
            // On deselect, the row gets the adapter's background again: lighter grey for an unread
            // highlighted row, white for every other row.
            message.selected = false;
            if (!message.read && message.highlighted)
                view.setBackgroundResource(R.color.lighter_grey_color);
            else
                view.setBackgroundResource(R.color.wight_color);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The swipe menu needs messagesList, which onCreateView has set by this point.
        setupSwipeMenu();
    }

    private void setupSwipeMenu()
    {
        if (getMessagesList() == null) return;

        // Every row gets a single item, the delete button, so it always sits at menu position 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 37)));
                deleteItem.setWidth(140);
                deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                menu.addMenuItem(deleteItem);
            }
        };

        getMessagesList().setMenuCreator(creator);
        getMessagesList().setOnMenuItemClickListener(createMenuItemListener());
    }

    @Override
    public String getAuthUrl() {
        return "MessagesFragment2";
    }

    private class LongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id)
        {
            // Shows the delete menu and switches taps to selection. The long-pressed row is not
            // selected here, and returning false leaves the press unconsumed.
            setHasOptionsMenu(true);
            editMode = true;

            return false;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!editMode) {
                // Remembered so that a RESULT_OK return from the conversation removes this row.
                selectedPosition = position;
                Message message = messages.get(position);
                // Opening an unread highlighted row marks it read and drops its highlight locally.
                if (!message.read && message.highlighted) {
                    message.read = true;
                    message.highlighted = false;
                }
                openMessage(message);
            }
            else{
                toggleSelection(position, view);
            }
        }
    }

    private class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(int parentIdx, SwipeMenu menu, int location)
        {
            // Position 0 is the only swipe item, the delete button.
            switch (location) {
                case 0:
                    // Leaves edit mode and clears every selection before the swiped row is
                    // deleted.
                    exitEditMode();
                    Message msg = messages.get(parentIdx);
                    if (msg != null) {

                        ArrayList<String> ids = new ArrayList<>();
                        ids.add(msg.userId);
                        messages.remove(parentIdx);

                        ApiRequests.deleteMessages(MessagesFragment.this, ids);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            return false;
        }
    }

    private class MessagesAdapter extends ArrayAdapter<Message>
    {
        MessagesAdapter(Context ctx, ArrayList<Message> messages)
        {
            super(ctx, R.layout.contact_list_item, messages);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            // Recycled views are reused, so both state markers are hidden on every call, and each
            // branch sets its own background.
            if (convertView == null) {
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.message_list_item2, parent, false);
            }

            Message msg = getItem(pos);

            TextView text = (TextView)convertView.findViewById(R.id.user_name_txt);
            text.setText(msg.name);

            text  = (TextView)convertView.findViewById(R.id.user_details_txt);
            text.setText(msg.details);

            text = (TextView)convertView.findViewById(R.id.message_date_txt);
            text.setText(msg.sendTime);

            // text now refers to the message preview, which the branches below make bold or
            // normal.
            text = ((TextView)convertView.findViewById(R.id.message_txt));
            text.setText(msg.text);

            convertView.findViewById(R.id.sent_state).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewed_state).setVisibility(View.GONE);
            // Background precedence is selected first, then unread highlighted, then plain white.
            if (msg.selected) {

                convertView.setBackgroundResource(R.color.light_blue);

            }else if(  !msg.read && msg.highlighted){

                text.setTypeface(null, Typeface.BOLD);
                convertView.setBackgroundResource(R.color.lighter_grey_color);

            }else {

                // Only messages this user sent show a marker; the read flag picks which.
                if (msg.senderId.equalsIgnoreCase(SessionManager.getUserId(getContext()))) {
                    if (!msg.read) {
                        convertView.findViewById(R.id.sent_state).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.viewed_state).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.sent_state).setVisibility(View.GONE);
                        convertView.findViewById(R.id.viewed_state).setVisibility(View.VISIBLE);
                    }
                }

                text.setTypeface(null, Typeface.NORMAL);
                convertView.setBackgroundResource(R.color.wight_color);
            }

            convertView.findViewById(R.id.online_image).setVisibility(msg.online ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.is_fav).setVisibility(msg.favorite ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.is_verified).setVisibility(msg.verified ? View.VISIBLE : View.GONE);
            ImageView view = (ImageView) convertView.findViewById(R.id.profile_image);
            // Cleared first, so a recycled view does not keep the previous row's picture while the
            // new one loads.
            view.setImageDrawable(null);
            AppUtils.loadImage(msg.snapUrl, view);

            // Drawing the last row asks for more. loadNextPage decides whether a page is due and
            // whether one is already on its way.
            if(pos == getCount()-1){
                loadNextPage();
            }

            return convertView;

        }
    }
}
