/*
 * Shows a full-screen image decoded from a file path passed in the launch intent, and lets the
 * user save it to the album with a long press. launch puts the path under the "path" extra, and
 * initView decodes that file into a bitmap and displays it. initData wires the long press to a
 * SaveDialog whose confirmation hands the same bitmap to EasyPhotos, and the result is reported
 * with a toast.
 */
package com.elnorio.manhuaxiangji.ui.function.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.core.base.BaseActivity;
import com.elnorio.manhuaxiangji.widget.dialog.SaveDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack;

public class HistorySaveActivity extends BaseActivity {

    /**
     * Decoded once in initView and reused by the save callback, so the saved image is exactly the
     * one on screen.
     */
    private Bitmap mBitmap;
    private ImageView img;
    private Toolbar back;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, HistorySaveActivity.class);
        intent.putExtra("path", url);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // decodeFile returns null when the path is missing or the file cannot be decoded, and the
        // image view then shows nothing.
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        back = findViewById(R.id.toolbar_back);
        back.setNavigationIcon(R.mipmap.ic_user_back);
        back.setNavigationOnClickListener(v -> finish());
        img=findViewById(R.id.imgss);
        img.setImageBitmap(mBitmap);
    }

    @Override
    protected void initData() {
        img.setOnLongClickListener(view -> {
            new SaveDialog(HistorySaveActivity.this).setListener(() -> EasyPhotos.saveBitmapToDir(this, mBitmap, new SaveBitmapCallBack() {
                @Override
                public void onSuccess(String savePath) {
                    HistorySaveActivity.this.showToast("已保存到相册");
                }

                @Override
                public void onFailed(Exception e) {
                    HistorySaveActivity.this.showToast("保存失败!");
                }

                @Override
                public void onCreateDirFailed() {

                }
            }));
            // Returning true consumes the long press, so no click event follows it.
            return true;
        });
    }

    @Override
    protected void initToolbar() {
        // Hides the status bar so the image fills the screen.
        ImmersionBar.hideStatusBar(getWindow());
        paddingTop(this,back);
    }

    @Override
    protected void finishModule() {

    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_history_save;
    }
}
