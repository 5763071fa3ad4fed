package com.lz.magazine;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.social.BaseActivity;
import com.lz.util.DialogUtils;
import com.bravilin.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class WebpageTemplateEditActivity extends BaseActivity {

	private String[] bodyContent;
	LinearLayout contentLayout;
	private JSONObject coverInfoJson;
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	private DefaultCoverView defaultCoverView;
	private HorizontalDefinitionCover horizontalDefinitionCover;
	private String[] imagePath;
	int position;
	private PuzzleView puzzleview;
	private String[] text;

	ProgressDialog progress;

	String bgMusic = "";

	private EditText[] editTexts;
	ArrayList<View> views;

	File webpageFile;
	File cacheFile;

	ArrayList<File> filelist = new ArrayList<>();
	String coverLoc = "''";
	WebpageDraft.DraftItem draftItem = null;
	boolean isDraft = false;

	String auther = "";
	String animation = "default";
	private boolean isDefaultTemplate = true;
	private String activityId = null;
	
	private long start = 0;

	class CompleteContent implements Runnable {

		@Override
		public void run() {
			try {
				// to save memory, clear the cache of image loader
				clearImageLoader();
				// give clearImageLoader some time before the heavy work below
				try {
					// The pause gives the image loader's cache clearing time to free memory before
					// bitmaps are decoded and compressed.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				int[] fontSize;
				PointF[] startCoordinate;
				// save cover textInfo
				if (isDefaultTemplate) {
					if (position == 1) {
						fontSize = defaultCoverView.getFontSize();
						startCoordinate = defaultCoverView.getStartPosition();
						coverLoc = "[{"
								+ "'mtop':"
								+ startCoordinate[1].y
								+ ", 'mleft':"
								+ startCoordinate[1].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(0, 61, 104, 1)'},{"
								+ "'mtop':" + startCoordinate[4].y + ", 'mleft':"
								+ startCoordinate[4].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(198, 16, 31, 1)'}]";
					} else {
						fontSize = defaultCoverHorizontalView.getFontSize();
						startCoordinate = defaultCoverHorizontalView
								.getStartPosition();
						coverLoc = "[{"
								+ "'mtop':"
								+ startCoordinate[1].y
								+ ", 'mleft':"
								+ startCoordinate[1].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(0, 61, 104, 1)'},{"
								+ "'mtop':" + startCoordinate[4].y + ", 'mleft':"
								+ startCoordinate[4].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(198, 16, 31, 1)'}]";
					}
					// The horizontal default cover divides by a fixed width rather than the screen
					// width. The vertical one uses MainActivity.displayWidth.
					int factWidth;
					if (position == 1) {
						factWidth = MainActivity.displayWidth;
					} else {
						factWidth = 1701;
					}
					try {
						coverInfoJson = new JSONObject();

						JSONObject titleJson = new JSONObject();
						// In the default template the startCoordinate indexes map as title 0,
						// author 1, avatar 2, date 3, hits 4. fontSize is read as 0, 1, 4, 3, 2
						// for those keys. The custom branch below uses a different order, so keep
						// each branch's indexes paired with its own view.
						titleJson.put("positionLeft", startCoordinate[0].x);
						titleJson.put("positionTop", startCoordinate[0].y);
						// Sizes are stored as a fraction of the width. For example, fontSize 54 on
						// a 1080-wide display gives 0.05.
						titleJson.put("fontSize", 1.0F * fontSize[0]
								/ factWidth);
						titleJson.put("fontColor", "rgba(255, 255, 255, 1)");
						coverInfoJson.put("title", titleJson);

						JSONObject authorJSon = new JSONObject();
						authorJSon.put("positionLeft", startCoordinate[1].x);
						authorJSon.put("positionTop", startCoordinate[1].y);
						authorJSon.put("fontSize", 1.0F * fontSize[1]
								/ factWidth);
						authorJSon.put("fontColor", "rgba(0, 61, 104, 1)");
						coverInfoJson.put("author", authorJSon);

						JSONObject avatarJSon = new JSONObject();
						avatarJSon.put("positionLeft", startCoordinate[2].x);
						avatarJSon.put("positionTop", startCoordinate[2].y);
						avatarJSon.put("fontSize", 1.0F * fontSize[4]
								/ factWidth);
						coverInfoJson.put("avatar", avatarJSon);

						JSONObject hitJson = new JSONObject();
						hitJson.put("positionLeft", startCoordinate[4].x);
						hitJson.put("positionTop", startCoordinate[4].y);
						hitJson.put("fontSize", 1.0F * fontSize[3]
								/ factWidth);
						hitJson.put("fontColor", "rgba(198, 16, 31, 1)");
						coverInfoJson.put("hits", hitJson);

						JSONObject dataJson = new JSONObject();
						dataJson.put("positionLeft", startCoordinate[3].x);
						dataJson.put("positionTop", startCoordinate[3].y);
						dataJson.put("fontSize", 1.0F * fontSize[2]
								/ factWidth);
						dataJson.put("fontColor", "rgba(255, 255, 255, 1)");
						coverInfoJson.put("date", dataJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (position == 1) {
						fontSize = puzzleview.getFontSize();
						startCoordinate = puzzleview.getstartPoint();
					} else {
						fontSize = horizontalDefinitionCover.getFontSize();
						startCoordinate = horizontalDefinitionCover
								.getstartPoint();
					}
					String[] fontColor;
					if (position == 1) {
						fontColor = puzzleview.getFontColor();
					} else {
						fontColor = horizontalDefinitionCover.getFontColor();
					}

					try {
						coverInfoJson = new JSONObject();

						JSONObject titleJson = new JSONObject();
						// For custom covers the index order is title 0, hits 1, date 2, author 3,
						// avatar 4. Font sizes are always divided by the screen width here.
						titleJson.put("positionLeft", startCoordinate[0].x);
						titleJson.put("positionTop", startCoordinate[0].y);
						titleJson.put("fontSize", 1.0F * fontSize[0]
								/ MainActivity.displayWidth);
						titleJson.put("fontColor", fontColor[0]);
						coverInfoJson.put("title", titleJson);

						JSONObject hitJson = new JSONObject();
						hitJson.put("positionLeft", startCoordinate[1].x);
						hitJson.put("positionTop", startCoordinate[1].y);
						hitJson.put("fontSize", 1.0F * fontSize[1]
								/ MainActivity.displayWidth);
						hitJson.put("fontColor", fontColor[1]);
						coverInfoJson.put("hits", hitJson);

						JSONObject dataJson = new JSONObject();
						dataJson.put("positionLeft", startCoordinate[2].x);
						dataJson.put("positionTop", startCoordinate[2].y);
						dataJson.put("fontSize", 1.0F * fontSize[2]
								/ MainActivity.displayWidth);
						dataJson.put("fontColor", fontColor[2]);
						coverInfoJson.put("date", dataJson);

						JSONObject authorJSon = new JSONObject();
						authorJSon.put("positionLeft", startCoordinate[3].x);
						authorJSon.put("positionTop", startCoordinate[3].y);
						authorJSon.put("fontSize", 1.0F * fontSize[3]
								/ MainActivity.displayWidth);
						authorJSon.put("fontColor", fontColor[3]);
						coverInfoJson.put("author", authorJSon);

						JSONObject avatarJSon = new JSONObject();
						avatarJSon.put("positionLeft", startCoordinate[4].x);
						avatarJSon.put("positionTop", startCoordinate[4].y);
						avatarJSon.put("fontSize", 1.0F * fontSize[4]
								/ MainActivity.displayWidth);
						coverInfoJson.put("avatar", avatarJSon);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The cache directory gets a fresh timestamp name, and cacheFile is repointed at
				// it. Every file written below is resolved against cacheFile, so this must stay
				// ahead of all writes. The result of renameTo is not checked.
				File newFile = new File(cacheFile.getParentFile(),
						"" + System.currentTimeMillis());
				cacheFile.renameTo(newFile);
				cacheFile = newFile;

				ArrayList<WebpageUtil.WContentItem> items = new ArrayList<WebpageUtil.WContentItem>();
				File bgFile = null;
				try {
					Bitmap bitmap;
					if (isDefaultTemplate) {
						if (position == 1) {
							bitmap = convertViewToBitmap(contentLayout);
							Canvas cas = new Canvas(bitmap);
							Paint paint = new Paint();
							Bitmap zuo = BitmapFactory.decodeResource(
									getResources(), R.drawable.todur_logo);
							int tu = zuo.getWidth();
							int tu1 = zuo.getHeight();
							// The logo is scaled by screen width over 1080. For example, a
							// 720-wide screen gives about 0.667. At exactly 1.0 the decoded bitmap
							// is reused unscaled.
							float scale = MainActivity.displayWidth * 1.0F / 1080;
							Bitmap resizeBitmap;
							if (scale == 1.0F) {
								resizeBitmap = zuo;
							} else {
								resizeBitmap = Bitmap.createScaledBitmap(zuo, (int) (tu * scale),
										(int) (tu1 * scale), false);
							}
							cas.drawBitmap(resizeBitmap, AppUtil.dip2px(WebpageTemplateEditActivity.this, 17.0F), AppUtil
									.dip2px(WebpageTemplateEditActivity.this, 17.0F), paint);

							// When scale is 1.0, resizeBitmap is the same object as zuo. The
							// isRecycled check then stops a second recycle.
							if (zuo != null && !zuo.isRecycled()) {
								zuo.recycle();
							}
							if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
								resizeBitmap.recycle();
							}
						} else {
							bitmap = defaultCoverHorizontalView
									.getPreviewBitmap();
						}
					} else {
						if (position == 1) {
							bitmap = puzzleview.getShowBitmap();
						} else {
							bitmap = horizontalDefinitionCover.getShowBitmap();
						}
					}
					bgFile = new File(cacheFile, "cover.png");
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					try {
						fos = new FileOutputStream(bgFile);
						bos = new BufferedOutputStream(fos);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
						bos.flush();
						bos.close();
						fos.close();
					} catch (Exception e) {
						if (bos != null) {
							try {
								bos.flush();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							try {
								bos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					// The cover bitmap is freed only after compress has written it. It is skipped
					// if an exception was thrown earlier in this try.
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bgFile == null || bgFile.length() == 0) {
					// An empty or missing cover file is turned into an OutOfMemoryError on
					// purpose, so the catch at the end of run() saves a draft and rethrows instead
					// of going on to build a page without a cover.
					throw new OutOfMemoryError(
							"cover is null, throw oom for restart");
				} else {
					DrawEditView descri;
					ImageView imageview;

					String description = "";
					// Page loops start at 1, so filelist and views entry 0 are not read here. Page
					// i is stored as i.jpg and becomes items[i - 1].
					for (int i = 1; i < filelist.size(); i++) {
						Bitmap bitmap = null;
						imageview = getMyImageView(i);
						File caA = new File(cacheFile, i + ".jpg");
						// Without a drawable, or with an unusable bitmap, loadbitmap is called and
						// its result is only recycled. No i.jpg is written on that path.
						if (imageview.getDrawable() != null) {
							if (position == 1) {
								bitmap = ((BitmapDrawable) imageview
										.getDrawable()).getBitmap();
							} else {
								try {
									bitmap = ((HorizontalVmookImageView) imageview)
											.getBitmapByRegion("file://"
													+ filelist.get(i)
															.getPath());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (bitmap != null && !bitmap.isRecycled()) {
								if (caA.exists()) {
									caA.delete();
								}
								try {
									caA.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								FileOutputStream fos = null;
								BufferedOutputStream bos = null;
								try {
									fos = new FileOutputStream(caA);
									bos = new BufferedOutputStream(fos);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
											bos);
									bos.flush();
									bos.close();
									fos.close();
								} catch (Exception e) {
									if (bos != null) {
										try {
											bos.flush();
											bos.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
									if (fos != null) {
										try {
											fos.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
								}
								if (bitmap != null) {
									bitmap.recycle();
									bitmap = null;
								}
							} else {
								try {
									bitmap = loadbitmap(i, filelist.get(i),
											true);
									if (bitmap != null) {
										bitmap.recycle();
										bitmap = null;
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							try {
								bitmap = loadbitmap(i, filelist.get(i), true);
								if (bitmap != null) {
									bitmap.recycle();
									bitmap = null;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						descri = (DrawEditView) views.get(i).findViewById(
								R.id.useredit);
						// Only page 1's text becomes the description passed to the page builder
						// and the preview.
						if (i == 1) {
							description = descri.getText().toString();
						}

						// 描述信息
						WebpageUtil.WContentItem wItem = new WebpageUtil.WContentItem();
						StringBuilder rtnString = new StringBuilder("");

						String str = descri.getText().toString();
						if (!AppUtil.isStrEmpty(str)) {
							float defaSize = descri.getTextSize();
							// scale span sizes relative to a 24px base size
							float scale = 24F / defaSize;
							int[] sizes = new int[str.length()];
							int[] bolds = new int[str.length()];
							for (int index = 0; index < sizes.length; index++) {
								AbsoluteSizeSpan[] sizeSpan = descri.getText().getSpans(index, index + 1, AbsoluteSizeSpan.class);
								StyleSpan[] styleSpan = descri.getText().getSpans(index, index + 1, StyleSpan.class);
								if (sizeSpan.length > 0) {
									// When several spans cover one character, the last one
									// returned wins.
									sizes[index] = (int) (sizeSpan[sizeSpan.length - 1]
											.getSize() * scale);
								} else {
									// -1 marks a character with no size or style span. Runs of -1
									// size are appended without a span wrapper.
									sizes[index] = -1;
								}

								if (styleSpan.length > 0) {
									bolds[index] = styleSpan[styleSpan.length - 1]
											.getStyle();
								} else {
									bolds[index] = -1;
								}
							}
							int startIndex = 0;
							// append the continuous string with the same
							// size into one.
							for (int t = 1; t <= sizes.length; t++) {
								if (t == sizes.length
										|| sizes[t - 1] != sizes[t]) {
									// deal with font style
									String tempTxt = "";
									int startStyle = startIndex;
									// Inside a size run, the text is split again wherever the
									// style changes, using the same end-sentinel trick on j.
									for (int j = startIndex + 1; j <= t; j++) {
										if (j == t
												|| bolds[j - 1] != bolds[j]) {
											String tS = str.substring(
													startStyle, j);
											if (!AppUtil.isStrEmpty(tS)) {
												// Style 1 is Typeface.BOLD. Other styles, including
												// bold-italic 3, are emitted as plain text.
												if (bolds[j - 1] == 1) {
													tempTxt = tempTxt
															+ "<b>" + tS
															+ "</b>";
												} else {
													tempTxt = tempTxt + tS;
												}
											}
											startStyle = j;
										}
									}
									if (!AppUtil.isStrEmpty(tempTxt)
											&& sizes[t - 1] != -1) {

										// Sizes above 24px also get a line-height 8px larger, so
										// 30px text gets a 38px line-height. Smaller sizes set
										// only the font size.
										if (sizes[t - 1] > 24) {
											rtnString
													.append("<span style=\"font-size: "
															+ sizes[t - 1]
															+ "px; line-height: "
															+ (sizes[t - 1] + 8)
															+ "px;\">"
															+ tempTxt
															+ "</span>");
										} else {
											rtnString
													.append("<span style=\"font-size: "
															+ sizes[t - 1]
															+ "px\">"
															+ tempTxt
															+ "</span>");
										}
									} else {
										rtnString.append(tempTxt);
									}
									startIndex = t;
								}
							}
						}
						String temp = rtnString.toString();
						wItem.name = i + ".jpg";
						// Newlines in the built HTML are replaced with line breaks after the spans
						// are assembled.
						wItem.content = AppUtil.replaceEnter(temp, "<br/>");
						items.add(wItem);
					}
					File swf = new File(cacheFile,
							"animation_vertical_res.zip");
					// The animation archive is written and unpacked only when it is not already in
					// this cache directory. position picks the vertical or horizontal resource.
					// Unpack failures are ignored.
					if (!swf.exists()) {
						if (position == 1) {
							AppUtil.write(WebpageTemplateEditActivity.this,
									R.raw.anim_vertical_res, swf);
						} else {
							AppUtil.write(WebpageTemplateEditActivity.this,
									R.raw.anim_horizontal_res, swf);
						}

						try {
							ZipUtil.upZipFile(swf, swf.getParent() + "/");
						} catch (Exception e) {

						}
					}
					// 把背景音乐拷贝到缓存
					String bgPath = bgMusic;
					// http music is passed through unchanged. A local file is copied into the
					// cache as bgMusic.mp3, and the page refers to it by that relative name. An
					// empty or missing local file yields an empty path.
					if (!bgMusic.startsWith("http")) {
						File bgFile2 = new File(bgMusic);
						File cacheAudio = new File(cacheFile,
								"bgMusic.mp3");
						if (bgFile2.length() > 0) {
							cacheAudio.delete();
							// After the delete this length is 0, so the copy runs whenever the
							// delete succeeded.
							if (cacheAudio.length() <= 0) {
								AppUtil.copyFile(
										WebpageTemplateEditActivity.this,
										bgFile2, cacheAudio);
							}
							bgPath = cacheAudio.getName();
						} else {
							bgPath = "";
						}
					}
					// 生成网页
					webpageFile = new File(cacheFile, "vmook_" + animation + ".html");
					webpageFile.delete();

					File wFile;
					wFile = new File(cacheFile, "magazine.html");

					WebpageUtil wutil;
					String title, nickName;
					// With no edit fields, the title and nickname come from the default cover
					// view. Otherwise field 0 is the title and field 3 is the nickname.
					if (editTexts == null) {
						String[] str;
						if (position == 1) {
							str = defaultCoverView.getCoverString();
						} else {
							str = defaultCoverHorizontalView.getCoverString();
						}
						title = str[0];
						nickName = str[1];
					} else {
						title = editTexts[0].getText().toString();
						nickName = editTexts[3].getText().toString();
					}
					try{
						// The animation picks the template file. Names starting with slide_ use
						// slide.html, flipbook uses a separate builder, and all others use
						// translation.html. Errors during generation are ignored, and the preview
						// is still launched.
						if (animation.startsWith("slide_")) {
							wFile = new File(cacheFile, "slide.html");
							wutil = new WebpageUtil(
								WebpageTemplateEditActivity.this, wFile);
							wutil.general(webpageFile, title, nickName, description,
								items, bgPath, "cover.png", coverInfoJson.toString(), position, animation);
						} else if (animation.equals("flipbook")) {
							wFile = new File(cacheFile, "flipbook.html");
							wutil = new WebpageUtil(
									WebpageTemplateEditActivity.this, wFile);
							wutil.createFlipBook(webpageFile, title, nickName,
									description, items, bgPath, "cover.png",
									coverInfoJson.toString(), position);
						} else {
							wFile = new File(cacheFile, "translation.html");
							wutil = new WebpageUtil(
								WebpageTemplateEditActivity.this, wFile);
							wutil.general(webpageFile, title, nickName, description,
								items, bgPath, "cover.png", coverInfoJson.toString(), position, animation);
						}
					} catch (Exception e) {
						
					}

					// The arrays hold one more entry than items because slot 0 is the cover, with
					// the title as its body. Slot i holds page i's image path and HTML.
					int size = items.size() + 1;
					imagePath = new String[size];
					bodyContent = new String[size];
					for (int i = 0; i < size; i++) {
						if (i == 0) {
							imagePath[i] = cacheFile.getAbsolutePath()
									+ File.separator + "cover.png";
							bodyContent[i] = title;
						} else {
							imagePath[i] = cacheFile.getAbsolutePath()
									+ File.separator + items.get(i - 1).name;
							bodyContent[i] = items.get(i - 1).content;
						}
					}

					final String content = description;
					final String s = title;
					// Dismissing the dialog and starting the preview must happen on the UI thread,
					// because this Runnable runs off it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progress.dismiss();
							Intent intent;
							intent = new Intent(
									WebpageTemplateEditActivity.this,
									WebpagePreview.class);
							Bundle bundle = new Bundle();
							bundle.putString("path",
									webpageFile.getPath());
							bundle.putString("title", s);
							bundle.putString("content", content);
							bundle.putInt("type", 0);
							bundle.putString("position",
									String.valueOf(position));
							bundle.putStringArray("imagePath", imagePath);
							bundle.putStringArray("bodyContent",
									bodyContent);
							bundle.putString("bgMusic", bgMusic);
							bundle.putString("end", "");
							bundle.putString("nickName", auther);
							bundle.putString("animation", animation);
							// The draft time is sent only when editing an existing draft, so the
							// preview can tie the result back to it.
							if (isDraft && draftItem != null) {
								bundle.putBoolean("isdraft", true);
								bundle.putString("drafttime",
										draftItem.time);
							}
							if (activityId != null) {
								bundle.putString("aid",
										activityId);
							}
							if (coverInfoJson != null) {
								bundle.putString("coverInfoJson", coverInfoJson.toString());
							}

							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
				}
			} catch (OutOfMemoryError e) {
				// keep the current work as a draft, then let the app restart
				DefaultExceptionHandler.noNotify = true;
				getdata();
				DialogUtils.showLongToast(WebpageTemplateEditActivity.this, "系统错误正在重启，当前微杂志已保存草稿");
				throw e;
			}
		}
	}
	
}
