/*
 * Lets the user edit the nickname and avatar used for file sharing. loadProfile shows the stored
 * values, and a grid click changes only the preview. positive saves both values through
 * FileRecordUtils and then returns via the activity's handleBack; cancel returns without saving.
 * The chosen avatar index travels in the preview image's tag between the grid click and the save.
 */
package com.melsavio.phone.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.adapters.AvatarAdapter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileRecordUtils;
import com.melsavio.filemanager.views.radar.CircleImageView;

public class FragmentFileShareSetting extends BaseFragment2 implements AdapterView.OnItemClickListener {

    @BindView(R.id.nickname_value)
    EditText mNicknameValue;
    @BindView(R.id.avatar_val)
    CircleImageView mAvatarVal;
    @BindView(R.id.cancel)
    Button mCancel;
    @BindView(R.id.positive)
    Button mPositive;
    @BindView(R.id.avatar_group)
    GridView mAvatarGroup;

    @Override
    protected void initViews() {
        loadProfile();
        mAvatarGroup.setAdapter(new AvatarAdapter(getContext()));
        mAvatarGroup.setOnItemClickListener(this);
    }

    protected void loadProfile(){
        String nickname = FileRecordUtils.getNickname(getContext());
        // The stored index goes straight into avatarResIds, so it must lie within that array.
        int index = FileRecordUtils.getAvatarIndex(getContext());
        mNicknameValue.setText(nickname);
        mAvatarVal.setImageResource(AvatarAdapter.avatarResIds[index]);
        mAvatarVal.setTag(index);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding closes the keyboard; showing the fragment again reloads the stored profile and
        // discards unsaved edits.
        if (hidden) {
            DeviceUtils.hideSoftInput(mNicknameValue);
        }else{
            loadProfile();
        }
    }

    @Override
    protected int getTitle() {
        return R.layout.file_share_setting;
    }


    @OnClick({R.id.cancel, R.id.positive})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                closeSelf();
                break;
            case R.id.positive:
                saveProfile();
                break;
        }
    }

    protected void closeSelf(){
        FragmentActivity activity = getActivity();
        if(activity instanceof FileShareActivity){
            ((FileShareActivity)activity).handleBack();
        }
    }

    protected void saveProfile(){
        String nickname = mNicknameValue.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so a nickname made of spaces is
        // saved.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(getContext(), R.string.error_nickname_cannot_empty, Toast.LENGTH_SHORT).show();
        }else{
            FileRecordUtils.setNickname(getContext(), nickname);
            // The tag holds the index set by loadProfile or onItemClick, unboxed back to an int.
            FileRecordUtils.setAvatarIndex(getContext(), (int)mAvatarVal.getTag());

            closeSelf();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the avatar array are ignored. A valid position updates only the
        // preview and its tag; nothing is saved yet.
        if(position >=0 && position < AvatarAdapter.avatarResIds.length){
            mAvatarVal.setImageResource(AvatarAdapter.avatarResIds[position]);
            mAvatarVal.setTag(position);
        }
    }

}
