/*
 * Collects user feedback (a type chosen from a dialog, free text, a phone number and up to three
 * pictures) and sends it in two stages. Picked pictures come back through onActivityResult, which
 * shows a thumbnail in a slot and stores a bitmap in that slot's tag. Those tags are the shared
 * state that the submit check, the picture count and upload all read. Submitting posts the text
 * and picture count to /fankuiMessage. A "success:<id>" reply then starts upload, which sends each
 * tagged picture to a SOAP image service as Base64 chunks under a file name built from that id.
 */
package com.mall.configuration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.storeshrare.SelectPicActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FeedBackFrame extends Activity {

    private TextView fankui_type;
    private EditText fankui_content;
    private EditText fankui_phone;
    private ImageView fankui_img1;
    private ImageView fankui_img2;
    private ImageView fankui_img3;
    private TextView fankui_kexuan;
    private Button fankui_submit;
    /**
     * Request codes for the three picture slots and the general picker. onActivityResult matches
     * the slot codes again as the literals 707, 709 and 711, and any other accepted code falls to
     * the index-driven branch.
     */
    private static final int img1Code = 707;
    private static final int img2Code = 709;
    private static final int img3Code = 711;
    private static final int selImgCode = 720;// 选择图片的
    /**
     * General add-picture button. Its picks fill the slots in order through index, and it is
     * hidden once the third slot is filled that way.
     */
    private ImageView sel_img;
    /**
     * Next slot (1 to 3) for a pick made through sel_img. It starts at 1 and advances only on
     * those picks, not on picks made by tapping a slot directly.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_frame);
        // Binds the @OnClick handler typeClick to fankui_type. It runs after setContentView so the
        // annotated view already exists.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // With no logged-in user the login screen is opened, but the setup below still continues.
        if (!Util.checkLoginOrNot()) {
            Util.showIntent(this, Login.class);
        }
        Util.initTop(this, "意见反馈", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(FeedBackFrame.this, SettingFrame.class);
            }
        }, null);

        fankui_type = (TextView) findViewById(R.id.fankui_type);
        fankui_content = (EditText) findViewById(R.id.fankui_content);
        fankui_phone = (EditText) findViewById(R.id.fankui_phone);
        // Pre-fills the contact phone with the stored user's mobile number, and leaves it empty
        // when no user is stored.
        if (UserInfo.getUser() != null) {
            fankui_phone.setText(UserInfo.getUser().getMobilePhone());
        }
        sel_img = (ImageView) findViewById(R.id.sel_img);
        fankui_img1 = (ImageView) findViewById(R.id.fankui_img1);
        fankui_img2 = (ImageView) findViewById(R.id.fankui_img2);
        fankui_img3 = (ImageView) findViewById(R.id.fankui_img3);

        // Each slot opens SelectPicActivity with its own request code, so the returned picture
        // replaces exactly that slot.
        fankui_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackFrame.this, SelectPicActivity.class);
                startActivityForResult(intent, img1Code);
            }
        });

        fankui_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackFrame.this, SelectPicActivity.class);
                startActivityForResult(intent, img2Code);
            }
        });

        fankui_img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackFrame.this, SelectPicActivity.class);
                startActivityForResult(intent, img3Code);
            }
        });

        sel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackFrame.this, SelectPicActivity.class);
                startActivityForResult(intent, selImgCode);
            }
        });
        fankui_kexuan = (TextView) findViewById(R.id.fankui_kexuan);
        fankui_submit = (Button) findViewById(R.id.fankui_submit);
        fankui_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled during this handler and enabled again at its end in both
                // branches.
                v.setEnabled(false);
                // Submitting needs either non-blank text (after trim) or at least one picture; a
                // phone number or type alone is rejected.
                if (fankui_content.getText().toString().trim().length() == 0 && fankui_img1.getTag() == null && fankui_img2.getTag() == null && fankui_img3.getTag() == null) {
                    Util.show("请输入您的反馈内容或截图", FeedBackFrame.this);
                } else {
                    // run() performs the request and updateUI receives its return value. A reply
                    // such as "success:123" splits on ':' into ids[1] = "123", which upload puts
                    // into every image file name.
                    Util.asynTask2(FeedBackFrame.this, "", new IAsynTask() {
                        @Override
                        public void updateUI(Serializable runData) {
                            // A reply Util.isNull rejects is shown as a network error, and any
                            // other reply without "success:" is shown to the user as it is.
                            if (Util.isNull(runData)) {
                                Util.show("网络错误，请重试！", FeedBackFrame.this);
                            } else if (("" + runData).contains("success:")) {
                                String ids[] = ("" + runData).split(":");
                                upload(ids[1]);
                            } else {
                                Util.show("" + runData, FeedBackFrame.this);
                            }
                        }

                        @Override
                        public Serializable run() {
                            UserInfo userInfo = new UserInfo();
                            User user = UserInfo.getUser();
                            String userId = "";
                            if (user != null) {
                                userId = user.getUserId();
                            }
                            // Counts filled slots by their tags, so pictures in slots 1 and 3 send
                            // images=2. The count goes out before any picture data is sent.
                            int imgCount = 0;
                            if (fankui_img1.getTag() != null) {
                                imgCount++;
                            }
                            if (fankui_img2.getTag() != null) {
                                imgCount++;
                            }
                            if (fankui_img3.getTag() != null) {
                                imgCount++;
                            }
                            // Parameters are joined as typed into one query string, and the type
                            // is whatever text fankui_type currently shows.
                            Web web = new Web(Web.url2, "/fankuiMessage", "type=" + fankui_type.getText().toString() + "&message=" + fankui_content.getText().toString() + "&phone=" + fankui_phone.getText().toString() + "&userid=" + Util.get(userId) + "&images=" + imgCount + "&source=android");
                            return web.getPlan();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(FeedBackFrame.this, "上传失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                v.setEnabled(true);
            }
        });
    }

    /**
     * Opens a dialog with five feedback types, highlights the one whose label equals the current
     * fankui_type text, and on a tap copies the chosen label back into fankui_type.
     */
    @OnClick(R.id.fankui_type)
    public void typeClick(View view) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View rootView = LayoutInflater.from(this).inflate(R.layout.feedback_type_item, null);
        final FeedbackTypeHolder holder = new FeedbackTypeHolder();
        // Fills the holder's @ViewInject fields from the inflated layout, so the five labels exist
        // before their texts are compared.
        ViewUtils.inject(holder, rootView);

        // Matching is by displayed text, so an item is highlighted only when fankui_type holds
        // exactly that label; a text matching no label leaves all five unhighlighted.
        if (fankui_type.getText().equals(holder.app.getText())) {
            holder.app.setTextColor(Color.parseColor("#cf0000"));
        }
        if (fankui_type.getText().equals(holder.reg.getText())) {
            holder.reg.setTextColor(Color.parseColor("#cf0000"));
        }
        if (fankui_type.getText().equals(holder.login.getText())) {
            holder.login.setTextColor(Color.parseColor("#cf0000"));
        }
        if (fankui_type.getText().equals(holder.order.getText())) {
            holder.order.setTextColor(Color.parseColor("#cf0000"));
        }
        if (fankui_type.getText().equals(holder.other.getText())) {
            holder.other.setTextColor(Color.parseColor("#cf0000"));
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView type = (TextView) v;
                // All five are reset to the normal color before the tapped one is marked, so at
                // most one item stays highlighted.
                holder.app.setTextColor(Color.parseColor("#535353"));
                holder.reg.setTextColor(Color.parseColor("#535353"));
                holder.login.setTextColor(Color.parseColor("#535353"));
                holder.order.setTextColor(Color.parseColor("#535353"));
                holder.other.setTextColor(Color.parseColor("#535353"));
                type.setTextColor(Color.parseColor("#cf0000"));
                // The chosen label's text is the stored selection; run() later reads it from
                // fankui_type as the type parameter.
                fankui_type.setText(type.getText());
                dialog.cancel();
                dialog.dismiss();
            }
        };
        holder.app.setOnClickListener(click);
        holder.reg.setOnClickListener(click);
        holder.login.setOnClickListener(click);
        holder.order.setOnClickListener(click);
        holder.other.setOnClickListener(click);
        // Zero spacing lets the inflated layout fill the dialog without the default inset.
        dialog.setView(rootView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Sends the picture in each filled slot to the image service in Base64 chunks and counts every
     * chunk call that returns without an exception. updateUI uses that count to decide whether to
     * report success and close the screen.
     */
    @SuppressLint("NewApi")
    private void upload(final String id) {
        Util.asynTask2(FeedBackFrame.this, "正在上传你的图片", new IAsynTask() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void updateUI(Serializable runData) {
                // runData is the Integer chunk count returned by run(). It is logged here and then
                // parsed back from its string form below.
                Log.e("上传新", "runData" + runData.toString());

                // Any nonzero count is treated as success and closes the screen, even if only some
                // chunks went through; feedback without pictures is done once its text is stored.
                if (Integer.parseInt("" + runData) != 0 || (fankui_img1.getTag() == null && fankui_img2.getTag() == null && fankui_img3.getTag() == null)) {
                    Util.show("上传成功！", FeedBackFrame.this);
                    FeedBackFrame.this.finish();
                } else {
                    Util.show("上传失败！", FeedBackFrame.this);
                }
            }

            @Override
            public Serializable run() {
                String NAMESCROPE = "http://soap-namespace.example/";
                String METHOD_NAME = "uoloadFeedbackImage";
                // The host comes from Web.webImage1. Every chunk call goes to this .asmx endpoint,
                // with the SOAP action formed as the namespace followed by the method name.
                String URL = "http://" + Web.webImage1 + "/ImageServiceUpLoad.asmx";
                String SOAP_ACTION = NAMESCROPE + METHOD_NAME;
                int resultVlaue = 0;
                // Pictures are gathered in slot order 1, 2, 3, skipping empty slots. Each tag
                // holds the bitmap stored by onActivityResult.
                List<Bitmap> imgList = new ArrayList<Bitmap>();
                if (fankui_img1.getTag() != null) {
                    imgList.add((Bitmap) fankui_img1.getTag());
                }
                if (fankui_img2.getTag() != null) {
                    imgList.add((Bitmap) fankui_img2.getTag());
                }
                if (fankui_img3.getTag() != null) {
                    imgList.add((Bitmap) fankui_img3.getTag());
                }
                for (Bitmap bm : imgList) {
                    try {
                        @SuppressWarnings("resource") ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each bitmap is re-encoded as JPEG at quality 85 before it is split,
                        // whatever format the picked file had.
                        bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
                        // Chunks hold at most 30 KB of JPEG bytes. A 71,680-byte image is read as
                        // 30,720, 30,720 and 10,240 bytes and sent with tags 0, 1 and 2.
                        byte[] buffer = new byte[30 * 1024];
                        int count = 0;
                        int tag = 0;
                        String uuid1 = UUID.randomUUID().toString();
                        // Each picture gets one file name shared by all its chunks, which differ
                        // only by tag. The random UUID keeps the names of pictures from the same
                        // feedback id apart.
                        String fileName = "fb_" + id + "_" + uuid1 + ".jpg";
                        // Upload the image in Base64 chunks, each tagged with its index
                        while ((count = sbs.read(buffer)) >= 0) {
                            // Only the count bytes just read are encoded, so a short last chunk
                            // carries no leftover bytes from the previous read.
                            String uploadBuffer = new String(Base64.encode(buffer, 0, count, Base64.DEFAULT));
                            Log.e("-------->", uploadBuffer);
                            SoapObject request = new SoapObject(NAMESCROPE, METHOD_NAME);
                            Date curDate = new Date(System.currentTimeMillis());
                            // The key pair is derived from the current time for every chunk, so
                            // each call sends values computed at its own moment.
                            request.addProperty("userKey", Util.getUSER_KEY(curDate));
                            request.addProperty("userKeyPwd", Util.getUSER_KEYPWD(curDate));
                            request.addProperty("image", uploadBuffer);
                            request.addProperty("fileName", fileName);
                            request.addProperty("tag", tag);
                            // 110 is ksoap2's SOAP 1.1 version value. The dotNet flag selects
                            // ksoap2's encoding for .NET-style services such as this .asmx
                            // endpoint.
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
                            envelope.bodyOut = request;
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            HttpTransportSE ht = new HttpTransportSE(URL);
                            ht.debug = true;
                            // A failed chunk is logged and not counted, but tag still advances, so
                            // the following chunk keeps its own position number.
                            try {
                                ht.call(SOAP_ACTION, envelope);
                                Object object = envelope.bodyIn;
                                resultVlaue++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tag++;
                        }
                        baos.close();
                        sbs.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The total counts successful chunk calls across all pictures, not pictures. For
                // example, two pictures of 2 and 3 chunks with one failed call return 4.
                return resultVlaue;
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for the four known request codes are handled, and data carries
        // the chosen file path under "photo_path".
        if (resultCode == RESULT_OK && (requestCode == img1Code || requestCode == img2Code || requestCode == img3Code || requestCode == selImgCode)) {
            String picPath = data.getStringExtra("photo_path");
            // The preview shown in the slot is loaded with a 90 dp bound, while the tag gets the
            // one-argument load that upload later compresses.
            int _90dp = Util.dpToPx(this, 90);
            Bitmap bm = Util.getLocalBitmap(picPath, _90dp, _90dp);
            // A direct slot pick replaces only that slot and leaves index unchanged.
            if (707 == requestCode) {
                fankui_img1.setImageBitmap(bm);
                fankui_img1.setTag(Util.getLocalBitmap(picPath));
                // The path is also kept under key -7, separate from the bitmap in the default tag
                // that submit and upload check.
                fankui_img1.setTag(-7, picPath);
            } else if (709 == requestCode) {
                fankui_img2.setImageBitmap(bm);
                fankui_img2.setTag(Util.getLocalBitmap(picPath));
                fankui_img2.setTag(-7, picPath);
            } else if (711 == requestCode) {
                fankui_img3.setImageBitmap(bm);
                fankui_img3.setTag(Util.getLocalBitmap(picPath));
                fankui_img3.setTag(-7, picPath);
            } else {
                // sel_img picks fill slots in order. The first goes to slot 1, the second goes to
                // slot 2 and hides fankui_kexuan, and the third goes to slot 3 and also hides
                // sel_img, so no further pick can start there.
                if (1 == index) {
                    fankui_img1.setImageBitmap(bm);
                    fankui_img1.setTag(Util.getLocalBitmap(picPath));
                    fankui_img1.setTag(-7, picPath);
                } else if (2 == index) {
                    fankui_img2.setImageBitmap(bm);
                    fankui_img2.setTag(Util.getLocalBitmap(picPath));
                    fankui_img2.setTag(-7, picPath);
                    fankui_kexuan.setVisibility(View.GONE);
                } else if (3 == index) {
                    fankui_img3.setImageBitmap(bm);
                    fankui_img3.setTag(Util.getLocalBitmap(picPath));
                    fankui_img3.setTag(-7, picPath);
                    sel_img.setVisibility(View.GONE);
                    fankui_kexuan.setVisibility(View.GONE);
                }
                // index advances after every sel_img pick.
                index++;
            }
        }
    }
}
