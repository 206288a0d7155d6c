package com.galdaro.visor.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.galdaro.mas.android.library.utils.ThreadUtils;
import com.galdaro.visor.ads.InterstitialWrapper;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.NetworkStateObservable;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.pdfrender.TileFactory;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.PlaybakControlsView;
import com.galdaro.visor.views.ReaderJournal;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class IPVDualPagerActivity extends MetricFragmentActivity
implements
// Para manejar los eventos sobre los controles gui relacionados con la
// reproduccion de sonido
MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnVideoSizeChangedListener,
MediaPlayer.OnErrorListener,
Observer {

    public interface ActivityResult {
	public void onResult(int requestCode, int resultCode, Intent data);
    }

    private static final String LOG_TAG = IPVDualPagerActivity.class
		    .getName();

    public static final String EXTRA_COME_BOOKSTORE = "comeFromBookstore";
    public static final String EXTRA_PDF_SECURITY_VERSION = "pdf_security_version";

    private static IPVDualPagerActivity _instance = null;

    private static boolean mBackPressed;

    public ReaderJournal reader;

    public VideoEnabledWebChromeClient mCurrentWebChromeClient;

    private TileFactory mTileFactory;

    boolean mComeFromBookstore;

    private PDFSecurityFactory.PDFSecurityType mPDFSecurityType;

    private boolean mTouchDisable;

    private boolean mIsActivityLaunched;

    private ActivityResult mActivityResult;

    /*
     * Metricas
     */
    private static final String VISITEVENTEND_TAG = "visiteventend";

    private static boolean mSendMetricEvent = true;

    /*

    Servicio encargado de la reproducción de audio o video
    */
    public static PlayMediaService mMediaService;

    /*
      Interfaz que debe implementar la clase que establezca la conexión con el servicio y reciba
      el manejador de reproducción
     */
    private ServiceConnection mConnection = new ServiceConnection(){
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    Log.d(LOG_TAG, "Desconectado del servicio.");
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
	    Log.d(LOG_TAG, "Conectado al servicio.");
	    // mMediaService is static and stays null until the bind made in onStart connects. Callers
	    // that use it assume the connection has been made.
	    mMediaService = ((PlayMediaService.LocalBinder)binder).getService();
	}
    };

    /**
     * Handler utilizado para la actualización de la barra de progreso de los controles
     * de reproducción
     */
    private Handler mHandler = new Handler();

    /**
     *
     * Controles de reproducción de audio
     */
    private PlaybakControlsView mPlaybakControls;

    /**
     * Tarea que actualiza el progreso de la reproducción
     */
    private Runnable mUpdateTimeTask = new Runnable() {
	// The task posts itself again every 100 ms until removeCallbacks is called with it. Every stop
	// path has to remove it, or it keeps reading the service.
	public void run() {
	    /* Actualizar el progreso de la barra*/
	    mPlaybakControls.updateProgress(mMediaService.getCurrentPosition());

	    /* Lanzar el evento de nuevo despues de 100ms*/
	    mHandler.postDelayed(this, 100);
	}
    };

    /**
     * Interfaz que debe ofrecer la clase que quiera ofrecer la reproducción de audio o video
     */
    public interface IPlaybakControlsCallbacks {
	public void seekTo(int progress);
	public void play();
	public void pause();
	public void close();
	public void stop();
	public void reset();
    }

    /**
     * Acciones a ejecutar cuando se examine, se pause, se pare o se cierre la reproducción de audio
     */
    private IPlaybakControlsCallbacks mPlaybakCallbacks = new IPlaybakControlsCallbacks() {
	@Override
	public void seekTo(int progress) {
	    Log.d(LOG_TAG, "Se avanza en la reproducción.");
	    int totalDuration = mMediaService.getDuration();
	    int currentPosition = progressToTimer(progress, totalDuration);

	    // Se establece la posición de la reproducción
	    mMediaService.seekTo(currentPosition);

	}

	@Override
	public void play() {
	    Log.d(LOG_TAG, "Se inicia la reproduccion");

	    // Se establece la actualización del progreso de los controles
	    mHandler.post(mUpdateTimeTask);

	    // Se inicia la reproducion
	    mMediaService.play();
	}

	@Override
	public void pause() {
	    Log.d(LOG_TAG, "Se pausa la reproduccion");
	    mMediaService.pause();
	}

	@Override
	public void close() {
	    Log.d(LOG_TAG, "Se quitan los controles reproduccion de audio");
	    mPlaybakControls.setVisibility(View.GONE);

	    // Detener la reproducción
	    mMediaService.stop();
	}

	@Override
	public void stop() {
	    mHandler.removeCallbacks(mUpdateTimeTask);
	    // Detener la reproducción
	    mMediaService.stop();
	}

	@Override
	public void reset() {
	    // Eliminar la actualización del progreso
	    mHandler.removeCallbacks(mUpdateTimeTask);

	    // The service is stopped only when it is playing, but it is always reset afterwards.
	    if(mMediaService.isPlaying()) {
		mMediaService.stop();
	    }

	    mMediaService.reset();
	}
    };

    /**
     * Registered with the service in playSound. When the service stops playing, the progress task
     * is removed and the controls are hidden.
     */
    private PlayMediaService.PlayStopped mPlayStopped = new PlayMediaService.PlayStopped() {
	@Override
	public void onStop() {
	    // Eliminar el thread de actualización de progreso
	    mHandler.removeCallbacks(mUpdateTimeTask);

	    // Si existe el control se oculta
	    if(mPlaybakControls != null) {
		mPlaybakControls.setVisibility(View.GONE);
	    }
	}
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	// Any change in configuration stops playback. Audio controls are also closed and the network
	// observer removed, but this is not done while video is playing.
	super.onConfigurationChanged(newConfig);

	// Se elimina el Thread que se actualiza el progreso de la barra de reproducción
	mHandler.removeCallbacks(mUpdateTimeTask);

	// Si el servicio está en marcha y no se está reproduciendo video se eliminan los controles
	if(mMediaService != null) {
	    if (!mMediaService.isPlayingVideo()) {
		// Eliminar controles de reproducción de audio
		// Si ya existen se cierran
		if(mPlaybakControls != null) {
		    mPlaybakControls.closeControls();
		    // Paired with lookNetworkState, which registers this activity for connectivity
		    // changes.
		    VisorApp.getInstance().deleteNetworkStateObserver(this);
		}
	    }

	    // Detener la reproducción
	    mMediaService.stop();
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// Paired with restoreFlowContext in onCreate, so the navigation state survives the activity
	// being recreated.
	VisorApp.getInstance().manager.saveFlowContext(outState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if(this.getIntent().getExtras() != null) {
	    // Se recupera el origen y el tipo de seguridad del PDF
	    mComeFromBookstore = this.getIntent().getExtras().getBoolean(EXTRA_COME_BOOKSTORE, false);

	    // When the extra is missing, 0 is passed to fromInteger. When there are no extras at all,
	    // the type stays null.
	    mPDFSecurityType = PDFSecurityFactory.PDFSecurityType.fromInteger(this.getIntent().getExtras().getInt(EXTRA_PDF_SECURITY_VERSION, 0));
	}

	// La actividad se configura a pantalla completa
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

	// Se establece el color de la barra de tareas
	UIUtils.setTaskBarColor(this);

	// Limpiar la caché de ImageLoaderWrapper
	ImageLoaderWrapper.clearMemoryCache();

	// Bajar la prioridad de los threads de descarga de las dummys
	ProgressiveDownload.getInstance().setLowerPriorityThreads();

	if (savedInstanceState != null) {
	    VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
	}

	_instance = this;

	// Cargar payload nivel issue.
	VisorApp.getInstance().config.loadPayloadInLevel(ResourceResolver.Level.ISSUE);

	// Formato de ventana translúcido
	getWindow().setFormat(PixelFormat.TRANSLUCENT);

	// Mostrar el loader de forma inicial.
	LoadingDialogFragment.show(getSupportFragmentManager());

	// HILO
	Thread run = new Thread(new Runnable() {
	    @Override
	    public void run() {
		// Espero un poco para que el layout ya este cargado con el nuevo estilo.
		ThreadUtils.silentSleep(100);

		// Creo la factoria de tiles.
		mTileFactory = new TileFactory(1024, 1024);

		final String issueXmlResolved = VisorApp.getInstance().manager.getCurrentIssue();

		// Crear el issueItem en este punto ya que no esta creado y sino no esta inicializado.
		IssueParserSax2 iParserIssue = new IssueParserSax2(issueXmlResolved);
		List<?> tmpIssueList = null;
		IssueItems items = null;


		try {
		    tmpIssueList = iParserIssue.parse();
		} catch (Exception e) {
		}

		// A failed parse leaves tmpIssueList null, so get(0) throws and an empty IssueItems is
		// used instead. The reader is always built, even for an issue that cannot be read.
		try {
		    items = (IssueItems) tmpIssueList.get(0);
		} catch (Exception e) {
		    items = new IssueItems();
		}

		// Obtengo el numero de paginas por orientacion
		int portraitPagesNum = 0;
		int landscapePagesNum = 0;

		try {
		    portraitPagesNum = items.getTotalPageNumByOrientation(DeviceUtils.Orientation.PORTRAIT);
		} catch (Exception e1) {
		    e1.printStackTrace();
		}
		try {
		    landscapePagesNum = items.getTotalPageNumByOrientation(DeviceUtils.Orientation.LANDSCAPE);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// With no portrait pages the reader is locked to landscape, with no landscape pages to
		// portrait, and with both it follows the sensor. If parsing failed, both counts are 0, so
		// the screen is locked to landscape.
		if (portraitPagesNum == 0) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
		    if (landscapePagesNum == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    } else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    }
		}

		onCreateAsyncCompleted(items);
	    }
	});

	run.start();
    }

    /**
     * Se llama cuando el issue esta cargado y la factoria de tiles creada.
     *
     * @param items es el issue
     */
    private void onCreateAsyncCompleted(final IssueItems items) {
	// The reader view has to be created and attached on the UI thread, since this method is called
	// from the loading thread.
	this.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		// Preparamos el activity
		reader = new ReaderJournal(getBaseContext());
		reader.initView(items);
		reader.setActivity(IPVDualPagerActivity.this);
		IPVDualPagerActivity.this.setContentView(reader);

		// Quitamos el loader.
		LoadingDialogFragment.dismissDialogFragment(getSupportFragmentManager());

		// Seleccionammos la pagina a la que se tiene que ir.
		IPVDualPagerActivity.this.reader.goToPage(VisorApp.getContext().getItemId(),
							    VisorApp.getContext().getPageID());


		// Por si hay algun len de audio.
		reader.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			reader.startAutoplay();
		    }
		}, 300);
	    }
	});
    }

    public static IPVDualPagerActivity getInstance() {
	return _instance;
    }

    /**
     * This throws a NullPointerException when no instance is registered, whether before onCreate
     * or after onDestroy.
     */
    public static TileFactory getTileFactory() {
	return _instance.mTileFactory;
    }

    public PDFSecurityFactory.PDFSecurityType getPDSecurityType() {
	return mPDFSecurityType;
    }

    private void sendEventVisitIssueStart() {
	MetricEvent me = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITISSUESTART);
	if (me != null) {
	    me.setPubCtx(VisorApp.getContext().getPubCtx());
	    me.send();
	}
    }

    private void sendEventVisitIssueEnd() {
	// Reads the lazy event registered by initEventVisitIssueEnd in onResume. Its end time is set
	// when it is sent.
	MetricEvent me = MetricManager.getInstance().getLazyEvent(VISITEVENTEND_TAG);
	if (me != null) {
	    me.getTimeCtx().setEnd(new Date());
	    me.send();
	}
    }

    private void initEventVisitIssueEnd() {
	PubCtx pubCtx = VisorApp.getContext().getPubCtx();
	MetricEvent me = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITISSUEEND);
	me.setPubCtx(pubCtx);
	MetricManager.getInstance().addLazyEvent(VISITEVENTEND_TAG, me);
    }

    public static void sendEventVisitPage() {
	// Se envia el evento de visitPage relativo a la página que se estaba viendo
	MetricEvent me = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.VISITPAGE.getLiteral());
	if (me != null) {
	    me.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
	    me.setIssueCtx(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx());
	    me.getTimeCtx().setEnd(new Date());
	    me.send();
	}

	VisorApp.getContext().getPubCtx();

	if (VisorApp.getContext().getIssueCtx().getPage() == null) {
	    Log.e(LOG_TAG, "Error en el sendEventVisitPage : issueCtx.getPage() es null");
	}
    }

    public static void initEventVisitPage(String value) {
	MetricEvent me = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITPAGE);

	EventDataWhat edw = new EventDataWhat(value);
	me.setEventData(edw);
	MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.VISITPAGE.getLiteral(), me);
    }

    @Override
    protected void onStart() {
	super.onStart();
	Intent playIntent = new Intent(this, PlayMediaService.class);
	// Paired with unbindService in onDestroy.
	bindService(playIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
	super.onPause();

	VisorApp.getContext().getPubCtx();
	VisorApp.getContext().getIssueCtx();

	// The flow context is popped only when the reader is left with back and was opened from the
	// bookstore. mBackPressed is static and is cleared again in onResume.
	if (mBackPressed && mComeFromBookstore) {
	    VisorApp.getManager().popContext();
	}
    }

    @Override
    protected void onResume() {
	// These flags must be reset on every return to the reader, otherwise touches would stay
	// disabled after coming back from a launched activity.
	mTouchDisable = false;
	mIsActivityLaunched = false;
	mBackPressed = false;

	super.onResume();

	// Cargar publicidad
	InterstitialWrapper.loadInterstitialAds(this);

	/*
	 * @review review
	 * La logica para las metricas de HW no esta muy clara hay que repasarlo
	 */
	if (mSendMetricEvent) {
	    // Visit Issue
	    sendEventVisitIssueStart();
	    initEventVisitIssueEnd();
	    // Visit Page
	    initEventVisitPage("normal");

	    mSendMetricEvent = false;
	}
    }

    @Override
    protected void onStop() {
	// Eliminar el thread de actualización de progreso
	mHandler.removeCallbacks(mUpdateTimeTask);

	// Si se está reproduciendo sonido sin abrir una nueva actividad se pausa la
	// reproducción de audio
	if (mMediaService != null && mMediaService.isPlaying() && !mIsActivityLaunched) {
	    mMediaService.pause();
	}

	super.onStop();
    }

    @Override
    protected void onDestroy() {

	/*
	 * @review review
	 * La logica para las metricas de HW no esta muy clara hay que repasarlo
	 */
	// Se envian los eventos de visitPage y de fin de visita a la publicación
	if (mSendMetricEvent) {
	    sendEventVisitPage();
	    sendEventVisitIssueEnd();
	}

	// Desconectar del servicio
	unbindService(mConnection);

	// A newly created instance may already have stored itself in onCreate. Clearing the field
	// unconditionally would drop that newer reference.
	if (_instance == this) {
	    _instance = null;
	}

	// Restaurar la prioridad de los threads para la descarga de DUMMYS
	ProgressiveDownload.getInstance().restorePriorityThreads();

	super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
	super.onUserLeaveHint();
	saveOrCreateCurrentBookmark();

	// Si se presiona HOME cerramos el evento de navegador
	MetricEvent me = MetricManager.getInstance().getLazyEvent("visitnavigator");
	if (me != null) {
	    me.getTimeCtx().setEnd(new Date());
	    me.send();
	}
    }

    /**
     * The bookmark is stored under the current dummy's key, with its item id and page index stack.
     * It is written on back press and when the user leaves with HOME.
     */
    public static void saveOrCreateCurrentBookmark() {
	FlowContext currentFlowContext = VisorApp.getInstance().manager.getCurrentContext();
	SharedPreferencesWrapper.updateOrCreateBookmark(currentFlowContext.getUniqueKeyOfCurrentDummy(),
				    currentFlowContext.getItemId(),
				    currentFlowContext.getIndexStackPage());
    }

    @Override
    public void onBackPressed() {
	// A full-screen web video takes the back press first, and the reader stays open.
	if (mCurrentWebChromeClient != null) {
	    mCurrentWebChromeClient.onBackPressed();
	    return;
	} else {
	    // Grabamos el punto de acceso actual.
	    saveOrCreateCurrentBookmark();

	    // Destruimos todos los tiles
	    mTileFactory.destroy();

	    // Cerramos evento de navegador para lanzar el de visita a la página y fin de visita a la publicación
	    MetricEvent me = MetricManager.getInstance().getLazyEvent("visitnavigator");
	    if (me != null) {
		me.getTimeCtx().setEnd(new Date());
		me.send();
	    }

	    // These flags make onDestroy send the closing metrics and onPause pop the flow context.
	    mSendMetricEvent = true;
	    mBackPressed = true;

	    // Envio el evento back
	    super.onBackPressed();
	}
    }

    /**
     * Método para iniciar la reproducción de aúdio
     *
     * @param uri ruta absoluta del fichero
     * @param showPlaybackControls indica si es necesario mostrar los controles de reproducción
     * @param loop indica si la reproducción debe estar en bucle
     * @param eventDataSound datos del evento de reproducción para las métricas
     * @param currentPage página actual
     */
    public void playSound(String uri, boolean showPlaybackControls, boolean loop, EventDataPlay eventDataSound, PageItem currentPage) {
	Log.d(LOG_TAG, "Nueva reproduccion de audio");

	// Si es necesario se añaden los controles de reproducción
	if(mPlaybakControls == null && showPlaybackControls) {
	    // Crear una nueva vista que muestre los controles de reproducción de audio
	    mPlaybakControls = new PlaybakControlsView(this, mPlaybakCallbacks);
	    // The controls view is created once, on the first sound that asks for controls, and is
	    // then reused.
	    reader.addView(mPlaybakControls);

	} else if (mPlaybakControls != null && showPlaybackControls){
	    // Se muestran los controles
	    mPlaybakControls.setIndeterminateProgressBar();
	    mPlaybakControls.setVisibility(View.VISIBLE);
	}else if (mPlaybakControls != null){
	    // Si ya existen se ocultan
	    mPlaybakControls.setVisibility(View.GONE);
	}
	
	// Si existe reproducción en curso se elimina la actualización del Thread
	if(mUpdateTimeTask != null) {
	    mHandler.removeCallbacks(mUpdateTimeTask);
	}

	// Si no hay video reproduciendose y se muestran los controles se pausa la
	// reproducción; en otro caso se detiene
	if(!mMediaService.isPlayingVideo() && showPlaybackControls) {
	    mMediaService.pause();
	} else {
	    mMediaService.stop();
	}

	// This activity receives the prepared, completion, error and video size callbacks for the new
	// sound.
	mMediaService.initPlayAudio(uri, this, this, this, this, eventDataSound, currentPage);

	mMediaService.addPlayStoppedListener(mPlayStopped);
	
	mMediaService.setLoop(loop);
    }

    /**
     * Convertir de progreso a milisegundos
     */
    private int progressToTimer(int progress, int totalDuration) {
	int currentDuration = 0;
	totalDuration = totalDuration / 1000;
	// Progress is a percentage from 0 to 100 and the duration is cut to whole seconds before
	// scaling, so the result is always a whole number of seconds in milliseconds. For example,
	// progress 50 with 125700 ms gives 125 s, then 62.5, truncated to 62, returning 62000.
	currentDuration = (int) ((((double)progress) / 100) * totalDuration);

	// return current duration in milliseconds
	return currentDuration * 1000;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {	
    }

    @Override
    public void onPrepared(MediaPlayer player) {
	Log.d(LOG_TAG, "El servicio esta preparado para empezar a reproducir");

	// Iniciar la reproducción
	mMediaService.play();

	// Actualizar el valor máximo del progreso
	if(mPlaybakControls != null) {
	    // Si se está reproduciendo audio se añade el Thread de progreso de la rep
	    mHandler.post(mUpdateTimeTask);

	    // Establecer la duración máxima del seekbar
	    mPlaybakControls.setMaxProgress(mMediaService.getDuration());
	}
    }

    @Override
    public void onCompletion(MediaPlayer player) {
	// Se elimina del hilo el actualizador del progreso
	mHandler.removeCallbacks(mUpdateTimeTask);

	// Se generá el evento en las métricas
	mMediaService.sendAudioPlayEvent();

	// Se oculta la vista de los controles de reproducción de sonido
	if(mPlaybakControls != null) {
	    Log.d(LOG_TAG, "Reproduccion de sonido finalizada");
	    mPlaybakControls.closeControls();
	    // Eliminar el observer para la netwrokstate
	    VisorApp.getInstance().deleteNetworkStateObserver(this);
	}
    }

    /**
     * Método que detiene la reproducción actual si la hubiera
     */
    public void stopPlayback(){
	Log.d(LOG_TAG, "Se cancela la reproduccion en curso");

	// Solo se detiene la reproducción en curso
	if(mMediaService.isPlaying()) {
	    mMediaService.stop();

	} else {
	    // Eliminar el thread de actualización de progreso
	    mHandler.removeCallbacks(mUpdateTimeTask);

	    // Cerrar los controles si estan visibles
	    if(mPlaybakControls != null  && mPlaybakControls.getVisibility() != View.GONE) {
		mPlaybakControls.closeControls();
	    }
	}
    }

    /* Método para establecer un observador a la netwrokstate
     */
    public void lookNetworkState() {
	VisorApp.getInstance().registerNetworkStateObserver(this);
    }

    /**
     * Método para asignar el SurfaceHolder para mostrar el video
     */
    public void setHolder(SurfaceHolder holder) {
	mMediaService.setHolder(holder);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int videoWidth, int videoHeight) {
	int surfaceViewWidth = mMediaService.getHolder().getSurfaceFrame().right;
	// The surface keeps its current width and takes the video's height-to-width ratio. For
	// example, a 1080 px wide surface with 1920x1080 video gives 0.5625, so the height is 607.
	float aspectRatio = (float)videoHeight / videoWidth;
	int surfaceViewHeight = (int)(surfaceViewWidth *  aspectRatio);
	mMediaService.getHolder().setFixedSize(surfaceViewWidth, surfaceViewHeight);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
	if(mPlaybakControls != null) {
	    // Se detiene el actualizador de progreso
	    mHandler.removeCallbacks(mUpdateTimeTask);

	    // Si existe el control se oculta
	    mPlaybakControls.setVisibility(View.GONE);

	    // Se generá el evento en las métricas
	    mMediaService.sendAudioPlayEvent();
	}

	// Returning false lets MediaPlayer go on to call onCompletion for this error.
	return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	// Touches are dropped from the moment another activity is launched until onResume clears
	// mTouchDisable, so a second tap cannot start another launch.
	if (mTouchDisable) {
	    // Deshabilitar las vistas mientras se lanza otra actividad.
	    return false;
	}
	return super.dispatchTouchEvent(ev);
    }

    @Override
    public void startActivity(Intent intent) {
	mTouchDisable = true;
	mIsActivityLaunched = true;

	// Si no se lanza el reproductor de video a pantalla completa se detiene la reproducción
	if(mMediaService != null && intent.getComponent() != null && !(intent.getComponent().getClassName().compareTo(VideoPlayerFullScreen.class.getName()) == 0)) {
	    mMediaService.stop();
	}

	super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode, ActivityResult activityResult) {
	mActivityResult = activityResult;
	mIsActivityLaunched = true;
	startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only results for requests started through the three-argument startActivityForResult are
	// expected here. The callback is used once and then cleared.
	mActivityResult.onResult(requestCode, resultCode, data);
	mActivityResult = null;
    }

    @Override
    public void update(Observable observable, Object data) {
	// Any change in connectivity cancels the current playback.
	if (observable instanceof NetworkStateObservable) {
	    // Ante un cambio de conectividad se cancela la reproducción en curso
	    stopPlayback();
	}
    }
}
