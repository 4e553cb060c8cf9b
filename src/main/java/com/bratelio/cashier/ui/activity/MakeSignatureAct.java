/*
 * Captures a handwritten signature from the PaintView and checks it in onSign: something must be
 * drawn, there must be at least three strokes, and the scaled PNG must exceed 2000 bytes. It then
 * hands the Base64 PNG to sendToService, which branches on the frm extra that initView read from
 * the launching Intent. Depending on frm, the signature is posted with identity data, posted with
 * agreement data, posted with a uuid, or returned straight to the caller. initView must therefore
 * run before any confirm click. A successful response posts a TRADE_SIGN event and closes the
 * screen.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.IdCardInfo;
import com.bratelio.cashier.bean.QrBindFlag;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.FileUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.PaintView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_make_signature)
public class MakeSignatureAct extends BaseActivity {
    @ViewInject(R.id.auth_signature_canvas)
    private PaintView mPaintView;
    @ViewInject(R.id.tv_signname_jg)
    private TextView tvJG;
    /**
     * These three fields are filled only in initView when frm is 0, and filePath only when
     * smrz_zdorsd is also 1; the other branches of sendToService never read them.
     */
    IdCardInfo mRealInfo;
    int smrz_zdorsd;
    int frm;
    String filePath;

    @Event(value = {R.id.action_bar_back, R.id.clear_btn, R.id.confirm_btn})
    private void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
            case R.id.clear_btn:
                mPaintView.clearCanvas();
                break;
            case R.id.confirm_btn:
                onSign();
                break;
        }
    }

    private void onSign() {
        if (mPaintView.isSigned()) {
            if (mPaintView.mPathList.size() >= 3) {
                // The canvas is scaled to 800x600 before measuring and encoding, so the size
                // threshold below applies to the scaled image that is actually sent.
                Bitmap bitmap = BitmapUtil.scaleBitmap(
                        mPaintView.getCanvasBitmap(), 800, 600, false);
                long size = getPaintViewSize("签名图",bitmap);
                // The threshold is 2 * 1000 = 2000 bytes. A PNG that is mostly blank canvas
                // compresses small, so a tiny scribble falls under it and triggers the too-small
                // message instead of a request.
                if(size > 2 * 1000){
                    String signData = Base64.encodeToString(BitmapUtil.toPngBytes(bitmap),
                            Base64.DEFAULT);
                    sendToService(signData);
                }else {
                    ToastUtils.showContextToast(this,"您的字体过小，系统无法识别，请重新尝试！");
                }

            } else {
                ToastUtils.showContextToast(this, "签名无效，请楷体书写，至少包括三画（连笔算一画）");
            }
        } else {
            ToastUtils.showContextToast(this, "签名不能为空！");
        }
    }

    /**
     * A frm of 0 sends identity fields with request code 6, and 2 sends agreement fields with 23.
     * A frm of 3 returns the data without any request, and every other value, including 1, sends
     * uuid and sign with 17.
     */
    private void sendToService(String signData) {
        JSONObject jsonObject = new JSONObject();
        if (frm == 0) {
            try {
                // approvalType is "02" when smrz_zdorsd is 0 and "01" for any other value.
                jsonObject.put("approvalType", smrz_zdorsd == 0 ? "02" : "01");
                jsonObject.put("idNo", mRealInfo.certificate_no);
                jsonObject.put("idName", mRealInfo.name);
                if (smrz_zdorsd == 1) {
                    String imgBase64 = Base64.encodeToString(FileUtils.readBytesByPath(filePath), Base64.DEFAULT);
                    jsonObject.put("idHoldingPic", imgBase64);
                }
                // Both separators are stripped, so a date in YYYY-MM-DD or YYYY/MM/DD form is sent
                // as YYYYMMDD.
                jsonObject.put("idEffDt", mRealInfo.signDate.replace("-","").replace("/",""));
                jsonObject.put("idExpDt", mRealInfo.termValidityDate.replace("-","").replace("/",""));
                jsonObject.put("signPath", signData);
                post(6, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(frm == 2) {//签署电子协议
            try {
                jsonObject.put("agreementBaseImg", signData);
                jsonObject.put("salesmanCode",getIntent().getStringExtra("salesmanCode"));
                post(23, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(frm ==3){
            // The signature goes back to the caller as the signImg result extra, so onReqSuccess
            // is never reached on this path.
            Intent intent = new Intent();
            intent.putExtra("signImg",signData);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            try {
                jsonObject.put("uuid", getIntent().getStringExtra("uuid"));
                jsonObject.put("sign", signData);
                post(17, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Measures the encoded size by writing the bitmap as a PNG into the app files directory under
     * the given name, reading the file length, then deleting the file. Each call with the same
     * name reuses one path.
     */
    public long getPaintViewSize(String name,Bitmap bitmap) {
        long sizeMargin = 0;
        File file = new File(getFilesDir() + "/" + name + ".png");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.toString();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //压缩质量100（0-100）,100为最高
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The length is read after the flush, so it reflects the bytes written so far.
        sizeMargin = file.length();
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file.isFile()) {
            file.delete();
        }
        return sizeMargin;
    }

    @Override
    public void initView() {
        super.initView();
        // frm defaults to 0 when the extra is absent, so a plain launch takes the identity branch
        // and expects fragment_extra.
        frm = getIntent().getIntExtra("frm", 0);
        if (frm == 0) {
            smrz_zdorsd = getIntent().getIntExtra("flag", 0);
            mRealInfo = (IdCardInfo) getIntent().getSerializableExtra("fragment_extra");
            if (smrz_zdorsd == 1) {
                filePath = getIntent().getStringExtra("filePath");
            }
        } else if (frm == 1) {
            // For frm 1 only the label changes; its upload goes through the final else branch of
            // sendToService.
            tvJG.setText(R.string.sign_qgd);
        }
    }

    @Override
    public void onReqFailure(int requestCode, HttpException e, String errorMessage) {
        super.onReqFailure(requestCode, e, errorMessage);
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean responseBean) {
        super.onReqSuccess(requestCode, responseBean);
        if (responseBean.reqSuccess()) {
            if(frm == 2){
                QrBindFlag flag = (QrBindFlag) responseBean.data;
                // toBindQrCode 0 maps to event 10 and 1 maps to 11; any other value is passed
                // through unchanged, for example 5 stays 5. Every other frm posts event 9.
                int type = flag.toBindQrCode == 0 ? 10 : (flag.toBindQrCode == 1 ? 11 : flag.toBindQrCode);
                postEvent(type, "TRADE_SIGN");
            }else {
                postEvent(9, "TRADE_SIGN");
            }
            Toast.makeText(this, "签名成功", Toast.LENGTH_SHORT).show();
            finish();

        }
    }
}
