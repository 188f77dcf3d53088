/*
 * Help screen listing four rows. Three rows only show an under-construction toast through the
 * shared onclick listener. The fourth checks for a new app version via Util.update inside
 * Util.asynTask, then either returns to MainPage or offers UpdateNew. On creation it loads the
 * user to get userId, which createImage encodes into an invite QR code drawn into erweima. The
 * back label, the header and the hardware back key each leave the screen, the first two by
 * starting MainPage.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;

public class UsrHelp extends Activity {

    private TableRow checkUpdate, guanwang, useGuide, problemBack;
    private Button shaoyishao;
    private User user;
    private UserInfo userInfo;
    private String userId;
    private TextView usrHelp_navigateback;
    private LinearLayout header24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usr_help);
        // Without a user the Login screen opens, but the rest of setup still runs and userId stays
        // null.
        userInfo=new UserInfo();
        this.user=userInfo.getUser();
        if(this.user!=null){
            this.userId=Util.get(user.getUserId());
        }else{
            Intent intent=new Intent(UsrHelp.this,Login.class);
            this.startActivity(intent);
        }
        guanwang = (TableRow) findViewById(R.id.help_t1);
        useGuide = (TableRow) findViewById(R.id.help_t2);
        problemBack = (TableRow) findViewById(R.id.help_t3);
        checkUpdate = (TableRow) findViewById(R.id.help_t4);
        useGuide.setOnClickListener(new onclick());
        guanwang.setOnClickListener(new onclick());
        problemBack.setOnClickListener(new onclick());
        checkUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Util.asynTask(new IAsynTask() {

                    @Override
                    public void updateUI(Serializable runData) {
                        // run returns the String array from Util.update; info[0] equal to
                        // "success" means the app is up to date, otherwise info[0] heads the
                        // message and the remaining entries follow as new-version lines.
                        String[] info=(String[])runData;
                        if("success".equals(info[0])){
                            Toast.makeText(UsrHelp.this, "当前已经是最新版本了！", Toast.LENGTH_LONG).show();
                            Intent intent=new Intent(UsrHelp.this,MainPage.class);
                            UsrHelp.this.startActivity(intent);
                        }else{
                            // For {"A","B","C"} the message becomes "A\n更新版本：B\nC\n"; a
                            // one-element array gives only "A\n更新版本：".
                            String message=info[0]+"\n更新版本：";
                            for(int i=1;i<info.length;i++){
                                message=message+info[i]+"\n";
                            }
                            // Util.showIntent gets the message plus UpdateNew and MainPage as the
                            // two screens it may open.
                            Util.showIntent(message, UsrHelp.this, UpdateNew.class, MainPage.class);
                        }

                    }

                    @Override
                    public Serializable run() {
                        return Util.update();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed check shows only a toast, and the screen stays open.
                        Toast.makeText(UsrHelp.this,"检查更新失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        usrHelp_navigateback=(TextView)this.findViewById(R.id.usrHelp_navigateback);
        // The back label opens MainPage and finishes this screen, while the header below opens
        // MainPage but leaves this one in the back stack.
        usrHelp_navigateback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UsrHelp.this,MainPage.class);
                UsrHelp.this.startActivity(intent);
                UsrHelp.this.finish();
            }
        });
        header24=(LinearLayout)this.findViewById(R.id.header24);
        header24.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UsrHelp.this,MainPage.class);
                UsrHelp.this.startActivity(intent);
            }
        });
    }

    private ImageView erweima;

    private void createImage() throws WriterException {
        //二维码内容
        String contents = "http://www.shop.example/PhoneRegiste.aspx?inviter=" + Util.get(userId);
        // Asks ZXing for a 300 by 300 QR matrix of the invite link; width and height are then read
        // back from the matrix rather than assumed.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, 300, 300);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // A new int array starts at zero, so unset modules stay fully transparent (alpha 0) and
        // only set modules become opaque black.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
            }

        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The stride equals width because pixels is laid out row by row at index y*width+x.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        erweima.setImageBitmap(bitmap);
    }

    public static final int SCAN_CODE = 1;


    /**
     * Shared by the three unfinished rows; it ignores which view was tapped.
     */
    class onclick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Toast.makeText(UsrHelp.this, "内容正在努力建设中，请耐心等候......", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity and still passes the key on to the default handler.
        if (keyCode == event.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

}
