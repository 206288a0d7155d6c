package com.galdaro.visor.views.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Mueve una vista dentro de los límites de un layout a partir de eventos táctiles,
 * notificando al listener la zona en la que se encuentra y los flings detectados.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MovableWorker11 extends MovableWorker{
	
	private static final String LOG_TAG = MovableWorker11.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	private static final int AUTO_MOVE = 0;
	private int mXPos;
	private int mYPos;
	
	private int mMinY; //para controlar que no se salga del layout especificado
	private int mMinX;
	private int mBoxWidth; //para controlar que no se salga del layout especificado
	private int mBoxHeight;
	private int mDelayms;
	private int mStepBtwMove;
	
	private boolean mLockMoveType;
	
	private View mView;
	private final MovableWorker.Movable mMoveType;
	private boolean mIsMoving;
	
	private float mInitialY;
    private float mInitialX;
    
    private MovableWorker.Movable mMoveAux; //Máquina de estados! absurda pero necesaria para el HORIZONTAL_VERTICAL
    
    private MotionEvent mCurrentDownEvent;
    private VelocityTracker mVelocityTracker;
    
    private int mTouchSlopSquare;
    private int mMaximumFlingVelocity;
    private int mMinimumFlingVelocity;
    
    private OnViewMotionListener mOnViewMoveListener;
    
    /**
     * Bound to the constructing thread's Looper, so the object must be built on a thread that has
     * one. Each message advances one auto-move step.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			int xFinal;
			int yFinal;
			
			// A positive step heads for the far edge (box size minus view size). Otherwise it
			// heads for mMinX/mMinY.
			if(mStepBtwMove > 0){
				xFinal = mBoxWidth - mView.getWidth();
				yFinal = mBoxHeight - mView.getHeight();
			}else{
				xFinal = mMinX;
				yFinal = mMinY;
			}
			
			int x, y;
			
			// An axis stops once it equals its target, and overshoot is clamped. For example, step
			// 7 from 95 toward 100 gives 102, which is clamped to 100.
			if(mMoveType == Movable.VERTICAL || mXPos == xFinal){
				x = mXPos;
			}else{
				x = mXPos + mStepBtwMove;
			}
			
			if(mMoveType == Movable.HORIZONAL || mYPos == yFinal){
				y = mYPos;
			}else{
				y = mYPos + mStepBtwMove;
			}
			
			
			if(y != mYPos || x != mXPos){
				if(DEBUG) Log.d(LOG_TAG, "animacion: nuevo movimiento");
				doAutoMove(x, y);
			}else{
				//Animación terminada
				if(DEBUG) Log.d(LOG_TAG, "animacion finalizada.");
			}
			return true;
		}
	});
    
	/**
	 * Codes: 1 FREE, 2 VERTICAL, 3 HORIZONAL, 4 HORIZONTAL_OR_VERTICAL. Any other value means
	 * FREE.
	 */
	public MovableWorker11(int mType_a, View view_a, int boxWidth_a, int boxHeight_a, int minX_a, int minY_a) {
		super();
		switch (mType_a) {
		case 1:
			mMoveType = Movable.FREE;
			break;
		case 2:
			mMoveType = Movable.VERTICAL;
			break;
		case 3:
			mMoveType = Movable.HORIZONAL;
			break;
		case 4:
			mMoveType = Movable.HORIZONTAL_OR_VERTICAL;
			break;
		default:
			mMoveType = Movable.FREE;
			break;
		}
		
		mView = view_a;
		mBoxHeight = boxHeight_a;
		mBoxWidth = boxWidth_a;
		mLockMoveType = false;
		setIsMoving(false);
		mMinX = minX_a;
		mMinY = minY_a;
		
		initScrollConst(mView.getContext());
	}

	public MovableWorker11(Movable mType_a, View view_a, int boxWidth_a, int boxHeight_a, int minX_a, int minY_a) {
		super();
		mView = view_a;
		mMoveType = mType_a;
		mBoxHeight = boxHeight_a;
		mBoxWidth = boxWidth_a;
		mLockMoveType = false;
		mIsMoving = false;
		setIsMoving(false);
		mMinX = minX_a;
		mMinY = minY_a;
		
		initScrollConst(mView.getContext());
	}
	
	//Inicializa variables auxiliares para calcular si se detecta un "scroll" o "fling"
	//O mejor dicho un rectangulo de zonas sensibles en las que se acaba produciendo un scroll o fling
	private void initScrollConst(Context context){
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        final int touchSlop = configuration.getScaledTouchSlop();
        // Squared so it can be compared with a squared distance without a square root.
        mTouchSlopSquare = touchSlop * touchSlop;
	}

	private void doFreeMove(float dX_a, float dY_a) {
		doVerticalMove(dY_a);
		doHorizontalMove(dX_a);
	}

	/**
	 * Mueve la vista en horizontal y evalua si está en la zona de movimiento mínima, máxima o intermedia
	 * 
	 * @param dX_a distancia recorrida desde el ultimo evento realizado y el actual
	 */
	private void doHorizontalMove(float dX_a) {
		// Adds the delta to the view's current X, not to mXPos. doAutoMove builds its deltas from
		// mXPos, so both must agree.
		mXPos = (int) (mView.getX() + dX_a);
		
		mXPos = clamp(mXPos, mView.getWidth(), mBoxWidth, mMinX);
		
		mView.setX(mXPos);
		if(mOnViewMoveListener != null){
			if(isInMinZone(mMinX, mXPos))
				mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MIN_POSITION);
			else{
				int width = mXPos + mView.getWidth();
				if(isInMaxZone(mBoxWidth, width))
					mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MAX_POSITION);
				else
					mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MID_POSITION);
			}
		}
	}
	
	/**
	 * Movimiento vertical u horizontal, según la dirección dominante al inicio del gesto
	 * 
	 * @param dX_a distancia recorrida desde el ultimo evento realizado y el actual
	 */
	private void doHorizontalOrVerticalMove(float dX_a,float dY_a) {
		// The axis is picked on the first step past the touch slop and kept until ACTION_UP or
		// ACTION_CANCEL. Ties pick vertical.
		if(!mLockMoveType){
			if (Math.abs(dX_a) > Math.abs(dY_a))
				mMoveAux = Movable.HORIZONAL;
			else
				mMoveAux = Movable.VERTICAL;
			
			mLockMoveType = true;
		}
		
		if(mMoveAux == Movable.VERTICAL)
			doVerticalMove(dY_a);
		else
			doHorizontalMove(dX_a);
	}
	
	/**
	 * Mueve la vista en vertical y evalua si está en la zona de movimiento mínima, máxima o intermedia
	 * 
	 * @param dY_a distancia recorrida desde el ultimo evento realizado y el actual
	 */
	private void doVerticalMove(float dY_a) {
		mYPos = (int) (mView.getY() + dY_a);
		
		mYPos = clamp(mYPos, mView.getHeight(), mBoxHeight, mMinY);

		mView.setY(mYPos);
		
		if(mOnViewMoveListener != null){
			if(isInMinZone(mMinY, mYPos))
				mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MIN_POSITION);
			else{
				int height = mYPos + mView.getHeight();
				if(isInMaxZone(mBoxHeight, height))
					mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MAX_POSITION);
				else
					mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MID_POSITION);
			}
		}
	}
	
    /**
     * Se llama cuando se recibe un evento táctil, por ejemplo desde un OnTouchListener.
     * 
     * @param event_a a procesar.
     * @return true si el evento se ha consumido o false en otro caso.
     */
	public boolean moveIt(MotionEvent event_a){
		
		boolean response;
		// getAction() is not masked, so secondary-pointer down and up events fall to the default
		// branch.
		final int action = event_a.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} 
			mVelocityTracker.addMovement(event_a);
			mInitialY = event_a.getRawY();
			mInitialX = event_a.getRawX();
			cancelAutoMove();
			
			if(mOnViewMoveListener != null){
				mOnViewMoveListener.onDown();
			}
			if (mCurrentDownEvent != null) {
				mCurrentDownEvent.recycle();
			}
			// A copy is kept because the framework reuses the event passed in. The previous copy
			// is recycled first.
			mCurrentDownEvent = MotionEvent.obtain(event_a);
            
			response = true; //necesitamos informacion del evento
			break;
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(event_a);
			
			// onStartMotion fires on the first move event, even one still inside the touch slop.
			if(!mIsMoving){
				if(mOnViewMoveListener != null){
					mOnViewMoveListener.onStartMotion();
				}
				setIsMoving(true);
			}
			
			final float dY = event_a.getRawY() - mInitialY;
		    final float dX = event_a.getRawX() - mInitialX;
			float distance = (dX*dX) + (dY*dY);
			
			// The anchor is reset only after a move, so small moves build up until they pass the
			// slop and are then applied at once. With slop 8 (square 64), two steps of (3,3) give
			// (6,6), and 72 > 64.
			if (Math.abs((int)distance) > mTouchSlopSquare) {
				
				switch(mMoveType){
				case VERTICAL:
					doVerticalMove(dY);
					break;
				case HORIZONAL:
					doHorizontalMove(dX);
					break;
				case HORIZONTAL_OR_VERTICAL:
					doHorizontalOrVerticalMove(dX, dY);
					break;
				case FREE:
				default:
					doFreeMove(dX, dY);
					break;
				}
				
				mInitialY = event_a.getRawY();
			    mInitialX = event_a.getRawX();
			}
			response = true; //necesitamos informacion del evento
			break;
		case MotionEvent.ACTION_UP:
			// Detectar velocidad por si queremos hacer un Fling
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second, capped at the maximum fling velocity.
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			
			final float velocityY = velocityTracker.getYVelocity();
            final float velocityX = velocityTracker.getXVelocity();
            // The sign comes from where the finger went since ACTION_DOWN, not from the tracker. A
            // gesture ending below its start gives a positive velY even if its last stretch went
            // up.
            final float velY = mCurrentDownEvent.getRawY() <= event_a.getRawY() ? Math.abs(velocityY) : - Math.abs(velocityY);
            final float velX = mCurrentDownEvent.getRawX() <= event_a.getRawX() ? Math.abs(velocityX) : - Math.abs(velocityX); 
            
            // After a fling, isMoving() stays true until setIsMoving(false), a cancel, or a later
            // up without a fling.
            if((mOnViewMoveListener != null) && ( Math.abs(velY) > mMinimumFlingVelocity || Math.abs(velX) > mMinimumFlingVelocity) ){
            	setIsMoving(true);
            	mOnViewMoveListener.onFling(velX, velY);
            }else{
            	setIsMoving(false);	
            }
            
            if(mOnViewMoveListener != null)
            	mOnViewMoveListener.onStopMotion();
            
            clearVelocityTracker();
            mLockMoveType = false;
            response = true; //necesitamos informacion del evento
            break;
		case MotionEvent.ACTION_CANCEL:
			setIsMoving(false);
			clearVelocityTracker();
			mLockMoveType = false;

			if(mOnViewMoveListener != null)
				mOnViewMoveListener.onStopMotion();
			
			response = false;
			break;

		default:
			response = true;
			break;
		}

		return response;
	}
	

	private void clearVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
	
	public int getmXPos() {
		return mXPos;
	}

	public void setmXPos(int mXPos) {
		this.mXPos = mXPos;
	}

	public int getmYPos() {
		return mYPos;
	}

	public void setmYPos(int mYPos) {
		this.mYPos = mYPos;
	}
	
	/**
	 * Este metodo nos permite hacer una animacion empezando en la posicion en la que 
	 * se encuentre el View usado en el momento de la llamada.
	 * 
	 * @param delay_a tiempo entre llamados en ms.
	 * @param stepMove_a distancia que se avanza entre llamados
	 */
	public void autoMove(int stepMove_a, int delay_a){
		if(DEBUG) Log.d(LOG_TAG, "animacion iniciada.");
		mStepBtwMove = stepMove_a;
		mDelayms = delay_a;
		
		mXPos = (int) mView.getX();
		mYPos = (int) mView.getY();

		Message msg = mHandler.obtainMessage(AUTO_MOVE);
		if(mDelayms > 0)
			mHandler.sendMessageDelayed(msg, mDelayms);
		else
			mHandler.sendMessage(msg);
	}
	
	public void cancelAutoMove(){
		if(DEBUG) Log.d(LOG_TAG, "animacion cancelada.");
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void doAutoMove(int x_a, int y_a){
		// Los métodos de movimiento reciben desplazamientos, no posiciones absolutas
		final int dX = x_a - mXPos;
		final int dY = y_a - mYPos;
		switch(mMoveType){
		case VERTICAL:
			doVerticalMove(dY);
			break;
		case HORIZONAL:
			doHorizontalMove(dX);
			break;
		case HORIZONTAL_OR_VERTICAL:
			doHorizontalOrVerticalMove(dX, dY);
			break;
		case FREE: default:
			doFreeMove(dX, dY);
			break;
		}
		
		// Scheduling goes on while a step moves the view (x_a - dX and y_a - dY are where it
		// was). The handler ends the run once no coordinate changes.
		if(mXPos != x_a - dX || mYPos != y_a - dY){
			Message msg = mHandler.obtainMessage(AUTO_MOVE);
			mHandler.sendMessageDelayed(msg, mDelayms);
		}
	}
	
	
	/**
	 * Método que maneja el redimensionado de los límites del layout en el que
	 * se encuentra el view, no avisamos al OnViewMotionListener.
	 * 
	 * @param view_a vista que está siendo movida
	 * @param newBoxHeight_a altura del layout en el que se encuentra el View
	 * @param newBoxWidth_a anchura del layout en el que se encuentra el View
	 * @param newMinX_a nuevo limite de movimiento X
	 * @param newMinY_a nuevo limite de movimiento Y
	 * @param scale_a factor por el que se escala la traslación actual
	 */
	public void onSizeChanged(View view_a, int newBoxHeight_a, int newBoxWidth_a, int newMinX_a, int newMinY_a, float scale_a) {
		
		cancelAutoMove(); //Paramos la animacion si existe una.
		
		setBoxHeight(newBoxHeight_a);
		setBoxWidth(newBoxWidth_a);
		
		//Tratamos de ajustar la Y para que se mueva igual hasta que se interactue con ella
		if(mMoveType != Movable.HORIZONAL){
            // Only the translation is scaled, so 300 at scale 0.5 becomes 150. mXPos and mYPos are
            // left unchanged.
            float translationY = mView.getTranslationY();  
			translationY*= scale_a;
			mView.setTranslationY(translationY);
		}
		
		if(mMoveType != Movable.VERTICAL){
            float translationX = mView.getTranslationX();
            translationX*= scale_a;
			mView.setTranslationX(translationX);
		}

		setMinY(newMinY_a);
		setMinX(newMinX_a);
	}
	
	/**
	 * Only the cached positions are zeroed. The view itself is not moved.
	 */
	public void reset(int boxWidth_a, int boxHeight_a) {
		setBoxWidth(boxWidth_a);
		setBoxHeight(boxHeight_a);
		mYPos = 0;
		mXPos = 0;
	}
	
	public void setBoxHeight(int boxHeight_a) {
		mBoxHeight = boxHeight_a;
	}

	public void setBoxWidth(int boxWidth_a) {
		mBoxWidth = boxWidth_a;
	}
	
	public void setMinX(int minX_a) {
		this.mMinX = minX_a;
	}
	
	public void setMinY(int minY_a) {
		this.mMinY = minY_a;
	}
	
	public void setOnViewMoveLisnter(MovableWorker.OnViewMotionListener onViewMoveLisnter_a) {
		this.mOnViewMoveListener = onViewMoveLisnter_a;
	}
	
	public void setIsMoving(boolean mIsMoving) {
		if(DEBUG) Log.d("MOVING", "moving "+mIsMoving);
		this.mIsMoving = mIsMoving;
	}
	
	public boolean isMoving() {
		return mIsMoving;
	}
	
	/**
	 * Pending auto-move steps and moveIt both read mView, so cancelAutoMove must come before this.
	 */
	public void clearReference(){
		mView = null; 
	}
	
	/**
	 * Set a position to a value between minPos and maxPos - viewSize
	 */
	private int clamp(int pos, int viewSize, int maxPos, int minPos){
		if(pos > minPos){
			if(pos + viewSize >= maxPos){
				return maxPos - viewSize;
			
			}else
				return pos;
				
		}else if(pos < minPos){
			if(pos <= minPos)
				return minPos;
			else
				return pos;
				
		}else{
			return pos;
			
		}
	}


}
