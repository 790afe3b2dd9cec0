/*
 * Connects the Android print framework to native code that paginates and draws a print job
 * identified by a handle. doPrint builds print attributes and hands a new adapter to PrintManager.
 * The framework then calls onLayout, which converts page size and minimum margins from mils to
 * 72-dpi points and asks native code for a page count. It also calls onWrite, which draws each
 * requested page into a PDF through a native callback and writes the PDF to the destination. The
 * printing flag gates all three callbacks. onFinish clears it and notifies native code, and
 * onLayout and onWrite call onFinish on an exception before rethrowing it.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import androidx.annotation.Keep;

import java.io.FileOutputStream;
import java.io.IOException;

class MobilePrintDocumentAdapter extends PrintDocumentAdapter {
	/**
	 * Handle passed back unchanged to every native call for this job.
	 */
	public long printJobHandle;
	public PrintedPdfDocument pdfDocument;
	/**
	 * True from doPrint until onFinish, so nativeOnComplete runs at most once per adapter.
	 */
	public boolean printing;
	public Context context;
	/**
	 * Page count returned by native pagination; onWrite iterates pages 0 to pageCount-1.
	 */
	public int pageCount;
	/**
	 * Page size minus margins in points, filled in by onLayout.
	 */
	public int contentWidth;
	public int contentHeight;
	/**
	 * Kept so onWrite can rebuild the PDF document after an earlier write or cancel has closed it.
	 */
	private PrintAttributes printAttributes;

	@Keep
	public static void doPrint(long printJobHandle, boolean portrajt, boolean monochrome) {
		PrintManager printManager = (PrintManager) App.sActivity.getSystemService(Context.PRINT_SERVICE);
		PrintAttributes.Builder builder = new PrintAttributes.Builder();
		System.out.println("/1C landscape="+portrajt+" momochrome="+monochrome);
		// When the flag is true the media size is forced to landscape; otherwise the print
		// dialog's default media is used.
		if (portrajt)
			builder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE);
		if (monochrome) {
			builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
		}
		MobilePrintDocumentAdapter pa = new MobilePrintDocumentAdapter();
		pa.printJobHandle = printJobHandle;
		pa.context = App.sActivity.getApplicationContext();
		pa.printing = true;
		printManager.print(" Document", pa, builder.build());
	}

	@Override
	public final void onFinish() {
		if (printing) {
			printing = false;
			nativeOnComplete(printJobHandle);
		}
	}

	@Override
	public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		if (!printing) {
			callback.onLayoutFailed("Page count calculation failed.");
		} else {
			try {
				// A fresh PDF document is built for every layout pass, so onWrite draws with the
				// latest attributes.
				pdfDocument = new PrintedPdfDocument(context, newAttributes);
				printAttributes = newAttributes;
				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
				} else {
					// Mils are thousandths of an inch, so ×72/1000 gives points with integer
					// truncation; an A4 width of 8268 mils gives 8268×72=595296, /1000=595 points,
					// and a height of 11693 mils gives 841.
					int pageWidth = (newAttributes.getMediaSize().getWidthMils() * 72 / 1000);
					int pageHeight = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;

					System.out.println("/1C getMediaSize w="+newAttributes.getMediaSize().getWidthMils()+" h="+newAttributes.getMediaSize().getHeightMils());

					int leftMargin = newAttributes.getMinMargins().getLeftMils() * 72 / 1000;
					int topMargin = newAttributes.getMinMargins().getTopMils() * 72 / 1000;
					int rightMargin = newAttributes.getMinMargins().getRightMils() * 72 / 1000;
					int bottomMargin = newAttributes.getMinMargins().getBottomMils() * 72 / 1000;

					System.out.println("/1C getMinMargins l="+newAttributes.getMinMargins().getLeftMils()+" t="+newAttributes.getMinMargins().getTopMils());
					System.out.println("/1C getMinMargins r="+newAttributes.getMinMargins().getRightMils()+" b="+newAttributes.getMinMargins().getBottomMils());

					this.contentWidth = pageWidth - leftMargin - rightMargin;
					this.contentHeight = pageHeight - topMargin - bottomMargin;

					int dpi = 72;
					// Native code gets the full page size and the left and top margins; a result
					// of zero or less fails the layout.
					int result = this.nativeOnPaginatePage(pageWidth, pageHeight, leftMargin, topMargin, dpi, printJobHandle);
					pageCount = result;

					if (result > 0) {
						PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
								.setContentType(0)
								.setPageCount(pageCount)
								.build();
						// Passing true reports that the content changed, so the framework requests
						// a new write.
						callback.onLayoutFinished(info, true);
					} else {
						callback.onLayoutFailed("Page count calculation failed.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The native side is told the job ended before the exception propagates to the
				// framework.
				if(printing)
					onFinish();
				throw e;
			}
 		}
	}
	@Override
	public final void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
		if(!printing)
			callback.onWriteCancelled();
		else
			try {
				// The document is null after a previous write or cancel closed it, and is
				// recreated from the stored attributes.
				if (pdfDocument == null)
					pdfDocument = new PrintedPdfDocument(context, printAttributes);
				// Page indexes are zero-based here and in the ranges, but native drawing receives
				// i + 1, one-based.
				for (int i = 0; i < pageCount; ++i) {
					// Pages that fall inside any of the requested ranges are drawn.
					if (isPageInRanges(pageRanges, i)) {
						PdfDocument.Page page = pdfDocument.startPage(i);
						// The started page is finished before close, and the document is dropped
						// so a later write rebuilds it.
						if (cancellationSignal.isCanceled()) {
							callback.onWriteCancelled();
							pdfDocument.finishPage(page);
							pdfDocument.close();
							this.pdfDocument = null;
							return;
						}

						float scale = Math.min((float)pdfDocument.getPageContentRect().width() / (float)contentWidth, (float)pdfDocument.getPageContentRect().height() / (float)contentHeight);

						Canvas canvas = page.getCanvas();

						System.out.println("/1C canvas scale="+scale+" w="+canvas.getWidth()+" "+canvas.getHeight());

						nativeOnDrawPage(GraphicsImpl.fromCanvas(canvas), i + 1, printJobHandle);
						pdfDocument.finishPage(page);
					}
				}

				try {
					// The finally block closes and clears the document on both success and
					// failure.
					pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
				} catch (IOException e) {
					callback.onWriteFailed(e.toString());
					return;
				} finally {
					pdfDocument.close();
					pdfDocument = null;
				}

				// Reports exactly the requested ranges as written.
				callback.onWriteFinished(pageRanges);
			} catch (Exception e) {
				e.printStackTrace();
				if(printing)
					onFinish();
				throw e;
			}
	}

	/**
	 * Bounds are inclusive: a range from 2 to 4 matches pages 2, 3 and 4. An empty array matches
	 * no page.
	 */
	private static boolean isPageInRanges(PageRange[] pageRanges, int page) {
		for (PageRange range : pageRanges) {
			if (range.getStart() <= page && range.getEnd() >= page)
				return true;
		}
		return false;
	}

	private native static int nativeOnPaginatePage(int widthPt, int heightPt, int marginLeft, int marginTop, int dpi, long printJobHandle);
	private native static void nativeOnDrawPage(GraphicsImpl canvas, int pageIndex, long printJobHandle);
	private native static void nativeOnComplete(long printJobHandle);
}
