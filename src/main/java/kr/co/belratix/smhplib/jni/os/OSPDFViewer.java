/*
 * Places a PDF viewing widget in the OSUIControl layout: it makes the widget once and hands it to
 * the base class as m_View, lets the base makeControl lay it out, then loads a bundled asset
 * document into it on each call.
 */
package kr.co.belratix.smhplib.jni.os;

import android.content.Context;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

public class OSPDFViewer extends OSUIControl {
    PDFView m_pdfView;

    public OSPDFViewer(Context context, long lNativeAddress) {
        super(context, lNativeAddress);
        TAG = "OSPDFViewer";
    }


    @Override
    public void makeControl(ViewGroup objScreenLayout, ViewGroup objControlLayout, boolean bCreate) {
        if(m_pdfView == null){
            m_pdfView = new PDFView(getContext(), null);
            m_View = m_pdfView;
        }
        super.makeControl(objScreenLayout, objControlLayout, bCreate);
        m_pdfView.fromAsset("test.pdf").load();
    }

}
