/*
 * Shared base for member-profile screens. The options menu routes to messaging, favorite, block
 * and report actions, and the block, favorite and like states follow the server's replies. The
 * toggle methods only show progress and send an ApiRequests call keyed by userId. onResult then
 * matches each result by requestType, hides the progress and, on success, flips the flag and
 * restyles the matching menu item. Subclasses hold userId, userName and the menu items: userId
 * must be set before any action runs, and blockItem must be assigned before a block reply.
 */
package com.brireza.ActivitiesSuper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.activities.MessageDetailsActivity;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.SessionManager;

import org.json.JSONObject;

public abstract class ProfileBaseActivity extends MemberBaseActivity {

    /**
     * The target of every request and extra below; it stays 0 unless a subclass sets it.
     */
    protected long userId;
    protected String userName;
    protected MenuItem messageItem;
    protected MenuItem favoriteItem;
    protected MenuItem blockItem;
    protected MenuItem reportItem;
    private MenuItem likeItem;
    private boolean liked = false;
    /**
     * Chooses favoriteUser or unfavoriteUser in toggleFavorite; in the shown code it changes only
     * on a successful reply.
     */
    protected boolean favorite = false;
    protected boolean blocked = false;
    protected boolean isMyProfile = false;

    @Override
    protected String getLogTag() {
        // Called from MemberBaseActivity.onCreate, so the log shows a userId only if it was set
        // before super.onCreate.
        return String.valueOf(userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Others return false without reaching super.
        if (item.getItemId() == android.R.id.home) {
            // The home item acts as the back key, so the screen underneath comes back instead of a
            // new parent screen being started.
            onBackPressed();
            return true;

        } else if (item.getItemId() == R.id.send_message) {
            openMessageScreen();
            return true;
        } else if (item.getItemId() == R.id.add_favorite) {
            toggleFavorite();
            return true;
        } else if (item.getItemId() == R.id.action_block) {
            toggleBlock();
            return true;
        }else if(item.getItemId() == R.id.action_report) {
            openReportScreen(userId, userName);
            return true;
        }
        return false;
    }


    protected void openMessageScreen() {
        // Members whose session status is not active get the unapproved screen instead of the
        // conversation.
        if(!SessionManager.isActiveStatus(this)) {
            openUnapprovedScreen();
        }else {
            Intent intent = new Intent(this, MessageDetailsActivity.class);
            // user_id is sent as a String here, while openReportScreen sends a long.
            intent.putExtra("user_id", String.valueOf(userId));
            startActivity(intent);
        }
    }

    protected void toggleFavorite(){
        // The favorite flag flips only in onResult on success, so taps before the reply send the
        // same request again.
        showProgress();
        if(!favorite){
            ApiRequests.favoriteUser(this, String.valueOf(userId));
        }else{
            ApiRequests.unfavoriteUser(this, String.valueOf(userId));

        }
    }

    private void toggleBlock(){
        // As in toggleFavorite, blocked flips only when the reply succeeds.
        showProgress();
        if(!blocked){
            // The id goes as a String, the same form the favorite and message actions use.
            ApiRequests.blockUser(this, String.valueOf(userId));
        }else{
            ApiRequests.unblockUser(this, String.valueOf(userId));
        }

    }

    /**
     * blockItem must be assigned before a block or unblock reply arrives.
     */
    private void markBlocked(){
        blocked = true;
        blockItem.setTitle(getString(R.string.unblock_user));
        blockItem.setIcon(R.drawable.ic_not_interested_red_24dp);
    }

    private void markUnblocked(){
        blocked = false;
        blockItem.setTitle(getString(R.string.block_user));
        blockItem.setIcon(R.drawable.ic_not_interested_white_24dp);
    }

    /**
     * The flag is set even when likeItem is null; only the title and icon are skipped.
     */
    private void markLiked(){
        liked = true;
        if(likeItem != null) {
            likeItem.setTitle(getString(R.string.like_action));
            likeItem.setIcon(R.drawable.ic_thumb_up_blue_36dp);
        }
    }

    private void markUnliked(){
        liked = false;
        if(likeItem != null) {
            likeItem.setTitle(getString(R.string.unlike_action));
            likeItem.setIcon(R.drawable.ic_thumb_up_white_24dp);
        }
    }



    @Override
    public void onResult(Response response, JSONObject details) {
        // Dismissed before the status check, so failures also hide the dialog.
        hideProgress();
        // Non-success responses change no state and show no toast.
        if(response.status != ResultStatus.SUCCESS)
            return;
        // Each successful branch updates its state and then shows the toast text taken from the
        // reply's details; request types not listed here are ignored after the progress is hidden.
        if(response.requestType == RequestType.BLOCK_USER){
            markBlocked();
            showToastFromJson(details);
        }else if(response.requestType == RequestType.UNBLOCK_USER){
            markUnblocked();
            showToastFromJson(details);
        }else if(response.requestType == RequestType.LIKE_USER){
            markLiked();
            showToastFromJson(details);
        }else if(response.requestType == RequestType.UNLIKE_USER){
            markUnliked();
            showToastFromJson(details);
        } else if(response.requestType == RequestType.FAVORITE_USER){
            favorite = true;
            // Like likeItem, favoriteItem may be null, and the flag updates regardless.
            if(favoriteItem != null) {
                favoriteItem.setTitle(getString(R.string.remove_from_favorites));
                favoriteItem.setIcon(R.drawable.ic_star_orange_24dp);
            }
            showToastFromJson(details);
        } else if(response.requestType == RequestType.REMOVE_FAVORITE_USER){
            favorite = false;
            if(favoriteItem != null) {
                favoriteItem.setTitle(getString(R.string.add_to_favourites));
                favoriteItem.setIcon(R.drawable.ic_star_white_24dp);
            }
            showToastFromJson(details);

        }
    }




}
