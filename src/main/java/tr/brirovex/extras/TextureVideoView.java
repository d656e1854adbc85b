/*
 * Owns one MediaPlayer per view, created in init and released when the surface is destroyed.
 * setDataSource prepares the video asynchronously. play only records the request until onPrepared,
 * which then starts playback. The texture transform is recomputed from both the prepare callback
 * and the surface callbacks, since either may come first.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/** Plays a looping, muted video in a TextureView, scaled to fill the view as its ScaleType says. */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public enum ScaleType {
		CENTER_CROP, TOP, BOTTOM
	}

	private MediaPlayer mMediaPlayer;
	private ScaleType mScaleType = ScaleType.CENTER_CROP;
	/**
	 * mPlayRequested lets play be called before preparation ends. mPrepared guards start, which
	 * MediaPlayer rejects before it is prepared.
	 */
	private boolean mPrepared, mPlayRequested;
	private float mVideoWidth, mVideoHeight;

	public TextureVideoView(Context context) {
		super(context);
		init();
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMediaPlayer = new MediaPlayer();
		setSurfaceTextureListener(this);
	}

	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
	}

	public void setDataSource(AssetFileDescriptor afd) {
		try {
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor is closed right after setDataSource, so the caller must not use it
			// again.
			afd.close();
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setVolume(0, 0);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();
					updateTextureViewSize();
					if (mPlayRequested) {
						mp.start();
					}
				}
			});
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("TextureVideoView", "cannot open the video", e);
		}
	}

	public void play() {
		mPlayRequested = true;
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	private void updateTextureViewSize() {
		float viewWidth = getWidth(), viewHeight = getHeight();
		// Waits until both the video size and a laid-out view size are known; a zero would make
		// the ratios below divide by zero.
		if (mVideoWidth <= 0 || mVideoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// Scale the larger of the two ratios to 1 so the video covers the whole view.
		float scaleX = (mVideoWidth / viewWidth) / Math.min(mVideoWidth / viewWidth, mVideoHeight / viewHeight);
		float scaleY = (mVideoHeight / viewHeight) / Math.min(mVideoWidth / viewWidth, mVideoHeight / viewHeight);
		// The vertical pivot picks which edge stays fixed when the height overflows: 0 keeps the
		// top, viewHeight keeps the bottom, and the middle crops both edges equally. The
		// horizontal pivot is always the centre.
		float pivotY = mScaleType == ScaleType.TOP ? 0 : mScaleType == ScaleType.BOTTOM ? viewHeight : viewHeight / 2;
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, viewWidth / 2, pivotY);
		setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Attaches the player's output to this texture; until then, decoded frames have nowhere to
		// be drawn.
		mMediaPlayer.setSurface(new Surface(surfaceTexture));
		updateTextureViewSize();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		updateTextureViewSize();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets TextureView release the SurfaceTexture. The player is released with
		// it, and init does not create a new one.
		mMediaPlayer.release();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
