/*
 * Header bar for a cloud account view. It inflates cloud_operation_bar and shows the account's
 * avatar, display name and used/total storage, and it sends taps on its buttons to a
 * CloudOperationBarListener or to an ItemMenu. bindNode is the entry point: it takes the account
 * id from a CloudFile and starts a user-detail request through ApiClient, with this bar as the
 * Retrofit callback. A good reply is stored in CloudUserFile.userCache. Meanwhile the bar renders
 * from that cache, or from JSON saved in preferences under "userinfo_" plus the id. onClick calls
 * the listener with no null check, so setCloudOperationBarListener must come before any download
 * or transfer-list tap.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;
import com.melsavio.filemanager.cloud.cloud360.model.ResponseType;
import com.melsavio.filemanager.cloud.cloud360.model.User;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.CloudUserFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.popups.ItemMenu;
import com.melsavio.filemanager.lenovo.R;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements Callback so that requestUserDetail can pass the bar itself as the receiver of the
 * user-detail reply.
 */
public class CloudOperationBar extends RelativeLayout implements View.OnClickListener, Callback<ResponseType<User>> {
    public static String uploadFileName = "upload_file_name";
    private ImageButton menuButton;
    /**
     * Text-style variants of the icon buttons declared below; setImageButtonStyle decides which
     * variant is visible.
     */
    private ImageButton uploadTextButton, downloadTextButton, transferListTextButton;
    private ImageView headerImage;
    private TextView idText, sizeText;
    private CloudOperationBarListener listener;
    private ImageButton uploadButton, downloadButton, transferListButton;
    private FileItem uploadNode;
    private List<FileItem> selectedList;
    private Context context ;
    private RelativeLayout rootLayout ;
    /**
     * Account id set by bindNode; exitCloud reads it to log the account out.
     */
    private String qid ;

    /**
     * Handed to every ItemMenu that onClick creates, so it must be set before the name or menu is
     * tapped.
     */
    private ItemMenu.MenuListener exitCloudListener ;
    public FileItem getUploadNode() {
        return uploadNode;
    }

    public void setUploadNode(FileItem uploadNode) {
        this.uploadNode = uploadNode;
    }

    public List<FileItem> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<FileItem> selectedList) {
        this.selectedList = selectedList;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public CloudOperationBar(Context context) {
        this(context, null);
    }


    public CloudOperationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before bindClickListeners, because the latter dereferences the views that
     * initViews looks up.
     */
    public CloudOperationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        initViews();
        bindClickListeners();
    }

    public void setCloudOperationBarListener(CloudOperationBarListener list){
        this.listener = list ;
    }
    public void setExitCloudListener(ItemMenu.MenuListener exitCloudListener) {
        this.exitCloudListener = exitCloudListener;
    }


    /**
     * Six views get this bar as their click listener; the two upload buttons are not registered
     * here.
     */
    private void bindClickListeners() {
        idText.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        downloadTextButton.setOnClickListener(this);
        transferListTextButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        transferListButton.setOnClickListener(this);
    }

    /**
     * Asks for the user detail with a 72x72 avatar, passed as the size string "72_72". The reply
     * arrives in onResponse or onFailure. Any exception thrown while building the request is
     * caught and dropped, so the bar keeps whatever it already shows.
     */
    public void requestUserDetail(String qid)
    {
        final int avatarWidth = 72;
        try
        {
            ApiClient.getInstance(qid)
                    .getUserDetailAsync(true, avatarWidth + "_" + avatarWidth, this);
        }
        catch (Exception e)
        {

        }
    }

    public void setCloudId(String idString) {
        idText.setText(idString);
    }

    /**
     * Shows both sizes through FileUtils.formatFileSize, joined as "used/total".
     */
    public void setSizeText(Long usedSize, Long allSize) {
        sizeText.setText(FileUtils.formatFileSize(usedSize) + "/" + FileUtils.formatFileSize(allSize));
    }

    /**
     * Tags the view with the URL and hands ThumbnailCache the decoded cloud_header drawable along
     * with the URL.
     */
    public void setHeadImage(String imageUrl) {
        headerImage.setTag(imageUrl);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_header);
        ThumbnailCache.getInstance(context).display(context, imageUrl, headerImage, bitmap);
    }

    public void setSizeTextVisible(boolean isTrue) {
        if (isTrue)
            sizeText.setVisibility(View.VISIBLE);
        else
            sizeText.setVisibility(View.GONE);
    }
    /**
     * Both upload buttons are hidden in either case, and the transfer-list buttons are left as
     * they are. true leaves downloadButton as the only visible download control; false leaves
     * downloadTextButton as the only one.
     */
    public void setImageButtonStyle(boolean isTrue)
    {
       if(!isTrue)
       {
           uploadTextButton.setVisibility(View.GONE);
           downloadTextButton.setVisibility(View.VISIBLE);
           downloadButton.setVisibility(View.GONE);
           uploadButton.setVisibility(View.GONE);
       }
        else
       {
           downloadButton.setVisibility(View.VISIBLE);
           uploadButton.setVisibility(View.GONE);
           uploadTextButton.setVisibility(View.GONE);
           downloadTextButton.setVisibility(View.GONE);
       }
    }

    private void initViews() {
        // With attachToRoot set to true, inflate returns this bar itself, so the RelativeLayout
        // cast holds.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cloud_operation_bar, this, true);
        headerImage = (ImageView) rootLayout.findViewById(R.id.cloud_header);
        idText = (TextView) rootLayout.findViewById(R.id.cloud_id);
        sizeText = (TextView)rootLayout.findViewById(R.id.cloud_size);
        menuButton = (ImageButton) rootLayout.findViewById(R.id.cloud_menu);
        uploadTextButton = (ImageButton) rootLayout.findViewById(R.id.cloud_upload_text);
        downloadTextButton = (ImageButton) rootLayout.findViewById(R.id.cloud_download_text);
        transferListTextButton = (ImageButton) rootLayout.findViewById(R.id.cloud_transfer_list_text);

        uploadButton = (ImageButton) rootLayout.findViewById(R.id.cloud_upload);
        downloadButton = (ImageButton) rootLayout.findViewById(R.id.cloud_download);
        transferListButton = (ImageButton) rootLayout.findViewById(R.id.cloud_transfer_list);
    }

    @Override
    public void onClick(View v) {
        // Tapping the account name or the menu button builds a new ItemMenu anchored at the tapped
        // view.
        switch (v.getId()) {
            case R.id.cloud_id:
            case R.id.cloud_menu:
                ItemMenu itemMenu = new ItemMenu(context);
                itemMenu.setListener(exitCloudListener);
                itemMenu.show(v);
                break;
            case R.id.cloud_upload_text:
            case R.id.cloud_upload:
                listener.onUpload();
                break;
            case R.id.cloud_download_text:
            case R.id.cloud_download:
                listener.onDownload();
                break;
            case R.id.cloud_transfer_list_text:
            case R.id.cloud_transfer_list:
                listener.onTransferList();
                break;
        }
    }

    public void exitCloud(){
        // A null or empty qid skips the logout entirely.
        if (!TextUtils.isEmpty(qid)) {
            CloudAccountFile.logout(qid , context);
        }
    }

    /**
     * The node must be a CloudFile, or the cast throws. The context parameter, not the field, is
     * used to read preferences.
     */
    public void bindNode(FileItem node,Context context,boolean visible)
    {
        CloudFile cloudFile = (CloudFile)node ;
        String qid = cloudFile.getAccount();
        this.setQid(qid);
        // The reply comes back later through the callback methods, so the cache lookup below only
        // sees results from earlier requests. This request fills the cache for the next bindNode.
        this.requestUserDetail(qid);
        User user = CloudUserFile.userCache.get(qid);
        if(user == null) {
            // Fall back to the user info saved in preferences
            String json = PreferenceUtils.getString(context, "userinfo_" + qid);
            Gson gson = new Gson();
            user = gson.fromJson(json, User.class) ;
        }
        setHeadImage(user.image_url);
        // Prefers the nickname and falls back to the user name when the nickname is empty.
        if (TextUtils.isEmpty(user.nickName)) {
            setCloudId(user.userName);
        } else {
            setCloudId(user.nickName);
        }
        // visible=true hides the size text and shows the icon download button; visible=false shows
        // the size text and the text download button.
        if (visible) {
            setSizeTextVisible(false) ;
        } else {
            setSizeText(user.used_size, user.total_size) ;
            setSizeTextVisible(true) ;
        }
        setImageButtonStyle(visible);
    }
    @Override
    public void onResponse(Response<ResponseType<User>> response, Retrofit retrofit) {
        if (response != null) {
            ResponseType<User> rt =  response.body();
            if (rt != null && rt.errno == 0 && rt.data != null) {
                User userInfo = rt.data;
                CloudUserFile.userCache.put(userInfo.qid, userInfo);

            }
        }
    }
    /**
     * Failures are ignored; the bar keeps showing cached or preference data.
     */
    @Override
    public void onFailure(Throwable t) {

    }

    public interface CloudOperationBarListener
    {
        void onDownload() ;
        void onUpload() ;
        void onTransferList () ;
    }
}
