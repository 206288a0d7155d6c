package com.galdaro.visor.resourcesmanager;

import android.util.Log;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.utils.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

/**
 * Esta clase gestiona descargas multiples de archivos.
 * 
 * Si una descarga ya se ha iniciado anteriormente se avisa al callback pero no se vuelve a iniciar la descarga.
 * 
 * Estados por los que pasa la descarga:
 * 
 * Estado WAITING: Punto de partida.
 * Estado STARTING_OPERATION: Se prepara el listado de ficheros a descargar en segundo plano.
 * Estado TOTAL_SIZE: Se notifica el tamaño total mediante el callback totalBytesForDownload().
 * Estado DOWNLOADING: Se notifica el progreso mediante el callback updateProgressBar(), parametrizado con el
 *  ITEM_ID opcional.
 * Estado READY_FOR_READING: Cuando se han descargado los primeros elementos (como maximo 3) se avisa con la
 *  llamada readyForReading(). Los ficheros que se descargan después se actualizan en la base de datos.
 * Estado FINISHED_SUCCESS: Se avisa con la llamada onSuccess().
 * Estado FINISHED_FAILED: Cualquier excepción generada durante la descarga. La causa se recoge en el callback
 *  onFailed().
 * 
 * Las notificaciones se envían a los observadores registrados mediante instancias de ObserverValue.
 */
public class ProgressiveDownload extends Observable {
    
    public static String LOG_TAG = "ProgressiveDownload";
    private static ProgressiveDownload mInstance;

    /**
     * Maximum number of first files that must finish before readers are notified.
     */
    public final int COUNT_FOR_READY_FOR_READING = 3;
    private final int COUNT_THREAD_LOWER = 1;
    private int COUNT_THREAD;

    /**
     * Summary state of a publication as returned by getStateForId and the database.
     * PublicationDownloadState is the live state of a running download and the status sent to
     * observers.
     */
    public static enum DownloadStates{ 
        NONE, DOWNLOADING, DOWNLOADING_AND_READY_FOR_READING, READ, NEED_RESUME, CAN_UPDATE, MUST_UPDATE
    };
    
    private ThreadPoolExecutor mPoolExecutor;

    private HashMap<String, FilesDescriptorStatus> mCallIdStatus;

    private ProgressiveDownload() {
        COUNT_THREAD = SystemUtils.getNumCores();
        mPoolExecutor = initThreadPool();
        mCallIdStatus = new HashMap<String, FilesDescriptorStatus>();
    }

    private ThreadPoolExecutor initThreadPool() {
        // Core and maximum are equal and the queue is unbounded, so the pool never grows past
        // COUNT_THREAD. The 30-second keep-alive does not apply to core threads by default.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(COUNT_THREAD, COUNT_THREAD,
                30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ThreadUtils.setThreadNamesInPool(pool, "ProgressiveDownload");
        
        return pool;
    }

    /*
     * Singleton de ProgressiveDownload
     */
    public static ProgressiveDownload getInstance() {
        if (mInstance == null) {
            mInstance = new ProgressiveDownload();
        }
        
        return mInstance;
    }
    
    /**
     * Inicializa una descarga de archivos de forma asíncrona en un directorio en concreto. Los ficheros ya
     * descargados no se vuelven a descargar.
     * 
     * Ejemplo de uso para obtener callbacks: 
     *  ProgressiveDownload.getInstance().addObserver(new Observer(){
     *          public void update(Observable paramObservable, Object paramObject) {
     *              ObserverValue observerValue = (ObserverValue) paramObject;
     *              [...]
     *          }
     *   }
     * 
     * @param callId Se utiliza para identificar el contexto de ejecución. Es un campo unico.
     * @param saveDirectory Directorio de descarga.
     * @param provider Clase que proporcina y gestiona el listado de descargas.
     * @return FilesDescriptorStatus si la descarga ya estaba en curso, null en otro caso.
     */
    public FilesDescriptorStatus start(final String callId, final String saveDirectory,
            final ProviderFilesDescriptor provider) {

        // A callId already in memory does not start again. Its totals are recomputed through
        // resumeDownload, and the running status is returned.
        FilesDescriptorStatus fDescriptorStatus;
        synchronized (mCallIdStatus) {
            fDescriptorStatus = mCallIdStatus.get(callId);
        }
        if (fDescriptorStatus != null) {
            fDescriptorStatus.getCallback().resumeDownload(fDescriptorStatus);
            return fDescriptorStatus;
        }

        if (saveDirectory == null || provider == null) {
            return null;
        }
        
        // Only NONE, NEED_RESUME, CAN_UPDATE and MUST_UPDATE start a download. Other database
        // states start nothing, and all of these paths return null.
        DownloadStates downloadState = DBWrapper.getStateForDownload(callId);

        if(downloadState == DownloadStates.NONE) {
            //  0. NONE: No hay registros en la base de datos.
            createNewFileDescriptorStatus(callId, saveDirectory, provider);
            return null;

        } else if (downloadState == DownloadStates.NEED_RESUME) {
            //  4. NEED_RESUME: Se crea una instancia de ProviderFilesDescriptor con
            //  la base de datos como fuente de información
            createNewFileDescriptorStatus(callId, saveDirectory, new ProviderFilesDescriptor() {
                // Resume provider: the file list comes from the database, the cover is skipped and
                // nothing is saved on ready-for-reading.
                @Override
                public void newFilesDescriptor(FilesDescriptorStatus newStatus) throws Exception {
                    
                    // Setting READY_FOR_READING before any task runs makes every file finished in
                    // a resumed download go straight to DBWrapper.update, and keeps tasks from
                    // switching the state to DOWNLOADING.
                    updateState(newStatus, PublicationDownloadState.READY_FOR_READING);
                    
                    List<FileDescriptor> listFileDescriptor = newStatus.getListFileDescriptor();
                    // Fills the list that the worker thread set on the status before calling this
                    // provider, so the list has to exist before newFilesDescriptor runs.
                    DBWrapper.selectFileDescriptors(callId, listFileDescriptor, false);

                    //  Se avisan de los totales ya descargados
                    newStatus.getCallback().resumeDownload(newStatus);
                }

                @Override
                public void downloadCover() {
                      //  No se descarga el cover
                }

                @Override
                public void saveDataBase(FilesDescriptorStatus newStatus) {
                      //  No es necesario actualizar nada en la base de datos
                }
            });
            return null;

        } else if (downloadState == DownloadStates.CAN_UPDATE ||
                downloadState == DownloadStates.MUST_UPDATE) {
            //  5. CAN_UPDATE y 6. MUST_UPDATE: Se reanuda la descarga con la instancia de ProviderFilesDescriptor
            //  enviada por parámetro.
            createNewFileDescriptorStatus(callId, saveDirectory, provider);
        }

        return fDescriptorStatus;
    }
    
    private void createNewFileDescriptorStatus(final String callId, final String saveDirectory, 
            final ProviderFilesDescriptor provider) {
        final FilesDescriptorStatus fDescriptorStatus = new FilesDescriptorStatus(callId, createCallback(callId), 
                provider, saveDirectory, new HashSet<FileDescriptor>(), new HashSet<FileDescriptor>());
        synchronized (mCallIdStatus) {
            mCallIdStatus.put(callId, fDescriptorStatus);
        }
        
        // Each download gets its own thread outside the pool, because it blocks on the semaphore
        // and would otherwise occupy a pool worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (provider != null) {
                        provider.downloadCover();
                    }
                    updateState(fDescriptorStatus, PublicationDownloadState.STARTING_OPERATION);
                    
                    // The list must be on the status before provider.newFilesDescriptor, because
                    // providers fill it in place.
                    List<FileDescriptor> listFileDescriptor = new ArrayList<FileDescriptor>();
                    fDescriptorStatus.setListFileDescriptor(listFileDescriptor);
                    
                    provider.newFilesDescriptor(fDescriptorStatus);
                    preparedListFileDescriptor(fDescriptorStatus);

                    double avaliableSize = IOUtils.getAvailableSize(ResourcesManager.getLocalPath());
                    // The margin is 50000 * 1050 = 52,500,000 bytes, computed in int without
                    // overflow, then added to the long total held by the status at this moment.
                    if(fDescriptorStatus.getTotalBytesForDownload() + 50000 * 1050 > avaliableSize) {
                        String textNoSpace = ResourceResolver.getTextByLevel("text_download_no_space");
                        VisorApp.getInstance().toastMessage(textNoSpace, Toast.LENGTH_LONG);

                        sendIssueDownloadEnd(callId, "error");

                        throw new IOException("No hay espacio suficiente para descargar la publicación.");
                    }
    
                    if (fDescriptorStatus.getCallback() != null) {
                        fDescriptorStatus.getCallback().totalBytesForDownload(fDescriptorStatus);
                    }
                    
                    /*
                     * 1. Secuencia de descarga en threads
                     */
                    fileDescriptorLauncher(fDescriptorStatus);

                    // The success metric is sent before the state changes and before observers are
                    // told.
                    sendIssueDownloadEnd(callId, "success");
                    updateState(fDescriptorStatus, PublicationDownloadState.FINISHED_SUCCESS);

                    if (fDescriptorStatus.getCallback() != null) {
                        fDescriptorStatus.getCallback().onSuccess();
                    }

                } catch(InterruptedException exception) {
                    updateState(fDescriptorStatus, PublicationDownloadState.FINISHED_FAILED);

                    sendIssueDownloadEnd(callId, "error");
                    
                    if (fDescriptorStatus.getCallback() != null) {
                        fDescriptorStatus.getCallback().onFailed(exception);
                    }
                } catch(Throwable throwable) {
                    sendIssueDownloadEnd(callId, "error");

                    updateState(fDescriptorStatus, PublicationDownloadState.FINISHED_FAILED);
                    
                    if (fDescriptorStatus.getCallback() != null) {
                        fDescriptorStatus.getCallback().onFailed(throwable);
                    }
                }
            }
        }).start();
    }
    
    private void sendIssueDownloadEnd(String callId, String code) {
        MetricEvent event = MetricManager.getInstance().getLazyEvent(callId);
        if(event != null) {
            // Closes the pending metric event for this callId with the result code and end time.
            // If no event is pending, nothing is sent.
            event.setEventData(new EventDataWhat(code)).getTimeCtx().setEnd(new Date());
            event.send();
        }
    }
    
    /**
     * Lanza las descargas en el pool de threads y espera a que terminen todas.
     * 
     * @throws Exception
     */
    private void fileDescriptorLauncher(FilesDescriptorStatus fDescriptorStatus) throws Exception {
        Runnable runnable;
        // The semaphore starts at 1 minus the number of files, and every task releases one permit
        // in its finally block, so the acquire below returns only after all tasks have ended. With
        // 5 files it starts at -4 and reaches 1 after the fifth release. With an empty list it
        // starts at 1 and the acquire returns at once.
        fDescriptorStatus.setWaitTerminated(new Semaphore(1 - fDescriptorStatus.getListFileDescriptor().size(), true));
        // A download stopped while its list was being prepared ends here without submitting tasks.
        if (fDescriptorStatus.getException() != null) {
            throw fDescriptorStatus.getException();
        }

        // Up to COUNT_FOR_READY_FOR_READING files are marked before any task is submitted, so the
        // marked set is complete before a task can check it.
        int countReadyForReading = getReadyForReading(fDescriptorStatus);
        for(FileDescriptor fileDescriptor : fDescriptorStatus.getListFileDescriptor()) {
            synchronized(fDescriptorStatus.getItemReadyForReading()) {
                if(fDescriptorStatus.getItemReadyForReading().size() < countReadyForReading) {
                    fDescriptorStatus.getItemReadyForReading().add(fileDescriptor);
                }
            }

            runnable = processFileDescriptor(fileDescriptor, fDescriptorStatus);
            // Runnables are kept per download so stopDownload can resubmit them to a new pool.
            fDescriptorStatus.getListRunnables().add(runnable);
            mPoolExecutor.execute(runnable);
        }
        fDescriptorStatus.getWaitTerminated().acquire();

        // Failures of single files surface here, only after every task has ended, and turn the
        // whole download into FINISHED_FAILED.
        if (fDescriptorStatus.getException() != null) {
            throw fDescriptorStatus.getException();
        }
    }

    /**
     * Yields min(list size, 3): 2 files give 2, 10 files give 3, an empty list gives 0.
     */
    private int getReadyForReading(FilesDescriptorStatus fDescriptorStatus) {
        return Math.min(fDescriptorStatus.getListFileDescriptor().size(), COUNT_FOR_READY_FOR_READING);
    }

    private Runnable processFileDescriptor(final FileDescriptor fileDescriptor,
            final FilesDescriptorStatus fDescriptorStatus) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    //
                    // Si ya está descargado y no tiene actualización no se hace nada
                    //
                    boolean hasUpdate = fileDescriptor.getHasUpdate() == 1;
                    if (fileDescriptor.isDownloaded() && !hasUpdate) {
                        // The early returns here and after each interruption check skip the
                        // ready-for-reading count, the database update and the progress
                        // notification. The permit is still released in finally.
                        return;
                    }
                    
                    // Once READY_FOR_READING is reached, later tasks leave it in place. That keeps
                    // the per-file database update below active.
                    if (fDescriptorStatus.getState() != PublicationDownloadState.READY_FOR_READING) {
                        updateState(fDescriptorStatus, PublicationDownloadState.DOWNLOADING);
                    }
                    
                    //
                    // El hilo puede ser interrumpido al detener la descarga
                    //
                    if (Thread.interrupted()) {
                        return;
                    }
                    
                    //
                    // Se procede con la descarga del fichero si tiene tamaño
                    //
                    long remoteContentLength = fileDescriptor.getPrecalculatedSize();

                    // A file with a precalculated size of 0 is not fetched, but it is still marked
                    // downloaded and counted below.
                    if (remoteContentLength != 0) {
                        ResourcesManager resourceManager = ResourcesManager.getInstance();
                        resourceManager.downloadFromURLAndUnzip(
                                fileDescriptor.getIdent(), fDescriptorStatus.getSaveDirectory());
                    }

                    if (Thread.interrupted()) {
                        return;
                    }

                    //
                    // Cuando terminan los primeros elementos se avisa de que la publicación se puede leer
                    //
                    synchronized (fDescriptorStatus.getItemReadyForReading()) {
                        fileDescriptor.setDownloaded(true);

                        if (fDescriptorStatus.getItemReadyForReading().contains(fileDescriptor)) {
                            synchronized (fDescriptorStatus.getItemReadyForReadingEnd()) {
                                int countReadyForReading = getReadyForReading(fDescriptorStatus);
                                if (fDescriptorStatus.getItemReadyForReadingEnd().size() < countReadyForReading) {
                                    fDescriptorStatus.getItemReadyForReadingEnd().add(fileDescriptor);
                                    // The end set is capped at the same count, so both sizes
                                    // meeting the count means every marked file has finished.
                                    if (fDescriptorStatus.getItemReadyForReading().size() == countReadyForReading &&
                                            fDescriptorStatus.getItemReadyForReading().size() ==
                                            fDescriptorStatus.getItemReadyForReadingEnd().size()){
                                        // Without a callback, saveDataBase, the notification and
                                        // the state change are all skipped.
                                        if (fDescriptorStatus.getCallback() != null) {
                                            fDescriptorStatus.getProvider().saveDataBase(fDescriptorStatus);
                                            fDescriptorStatus.getCallback().readyForReading(fDescriptorStatus, hasUpdate);
                                            updateState(fDescriptorStatus, PublicationDownloadState.READY_FOR_READING);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After the publication is readable, each finished file is also written
                    // through DBWrapper.update. Before that point, readyForReading inserts the
                    // whole list instead.
                    if (fDescriptorStatus.getState() == PublicationDownloadState.READY_FOR_READING) {
                        //
                        // Si no se puede actualizar la base de datos se registra el error en el log
                        //
                        if (!DBWrapper.update(fileDescriptor)) {
                            Log.e(LOG_TAG, "No se han actualizado los valores de FileDescriptor, " +
                                    "DBWrapper.update() ha devuelto false.");
                        }
                    }
                    if (fDescriptorStatus.getCallback() != null) {
                        fDescriptorStatus.getCallback().updateProgressBar(
                                fileDescriptor.getPrecalculatedSize(), fileDescriptor.getItemId());
                    }
                    
                } catch (ZipException zipException) {
                    // Each failing task overwrites the shared exception, so the launcher rethrows
                    // the last one stored. Non-Exception throwables are wrapped by the Throwable
                    // overload.
                    fDescriptorStatus.setException(zipException);
                } catch (IOException ioException) {
                    fDescriptorStatus.setException(ioException);
                } catch (Exception exception){
                    fDescriptorStatus.setException(exception);
                } catch (Throwable throwable){
                    fDescriptorStatus.setException(throwable);
                } finally {
                    // This release runs on every path, including the early returns and caught
                    // failures, because the launcher's acquire counts one release per submitted
                    // task.
                    fDescriptorStatus.getWaitTerminated().release();
                }
            }
        };
    }
    
    /**
     * Crea el callback por defecto para ProgressiveDownloadCallback.
     * Este callback es notificado a todos los observadores que se hayan registrado.
     */
    private ProgressiveDownloadCallback createCallback(final String callId) {
        return new ProgressiveDownloadCallback() {
            @Override
            public void updateProgressBar(long bytes, Integer itemId) {
                // Observable only delivers notifyObservers after setChanged, so each notification
                // is preceded by it.
                setChanged();

                Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
                returnValues.put("bytes_downloaded", bytes);
                if (itemId != null) {
                    returnValues.put("item_id", itemId);
                }
                
                notifyObservers(
                        new ObserverValue(callId, PublicationDownloadState.DOWNLOADING, returnValues));

                Log.d(LOG_TAG, "updateProgressBar " + bytes);
            }

            @Override
            public void readyForReading(FilesDescriptorStatus fDescriptorStatus, boolean hasUpdate) {
                // With hasUpdate set, no rows are inserted here.
                if (!hasUpdate) {
                    //
                    // Si no hay actualización se insertan en la base de datos todos los elementos
                    //
                    DBWrapper.insertFileDescriptors(callId, fDescriptorStatus.getListFileDescriptor());
                }

                setChanged();
                notifyObservers(new ObserverValue(callId, PublicationDownloadState.READY_FOR_READING, null));
                Log.d(LOG_TAG, "readyForReading ");
            }

            @Override
            public void onSuccess() {
                setChanged();
                notifyObservers(new ObserverValue(callId, PublicationDownloadState.FINISHED_SUCCESS, null));
                Log.d(LOG_TAG, "onSuccess ");
                
                // Leaving the map on a terminal state makes isDownloading false and lets start()
                // begin this callId again.
                synchronized (mCallIdStatus) {
                    mCallIdStatus.remove(callId);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                setChanged();
                notifyObservers(new ObserverValue(callId, PublicationDownloadState.FINISHED_FAILED, throwable));
                Log.d(LOG_TAG, "onFailed " + throwable);
                
                synchronized (mCallIdStatus) {
                    mCallIdStatus.remove(callId);
                }
            }

            @Override
            public void totalBytesForDownload(FilesDescriptorStatus fDescriptorStatus) {
                setChanged();
                long totalBytesForDownload = fDescriptorStatus.getTotalBytesForDownload();
                long bytesDownloaded = fDescriptorStatus.getBytesDownloaded();
                
                // Observers get TOTAL_SIZE values as {downloaded, total}, in that order.
                long[] values = {bytesDownloaded, totalBytesForDownload};
                
                notifyObservers(new ObserverValue(callId, PublicationDownloadState.TOTAL_SIZE, values));
                Log.d(LOG_TAG, "totalBytesForDownload " + bytesDownloaded + "/" + totalBytesForDownload);
            }

            @Override
            public void resumeDownload(FilesDescriptorStatus fDescriptorStatus) {

                List<FileDescriptor> listFileDescriptor = fDescriptorStatus.getListFileDescriptor();
                if (listFileDescriptor == null) {
                    Log.e(LOG_TAG, "listFileDescriptor es null");
                    return;
                }

                long totalBytes = 0;
                long bytesDownloaded = 0;

                for (FileDescriptor fDescriptor : listFileDescriptor) {
                    long precalculatedSize = fDescriptor.getPrecalculatedSize();

                    if (fDescriptor.isDownloaded()) {
                        bytesDownloaded += precalculatedSize;
                    }

                    totalBytes += precalculatedSize;
                }

                // Only the totals are updated here. The changed flag stays set and is delivered
                // with the next notifyObservers call.
                setChanged();
                fDescriptorStatus.setTotalBytesForDownload(totalBytes);
                fDescriptorStatus.setBytesDownloaded(bytesDownloaded);
                Log.d(LOG_TAG, "resumeDownload " + bytesDownloaded + "/" + totalBytes);
            }
        };
    }
    
    /**
     * Evalua con que tamaño se enviara al callback mediante totalBytesForDownload().
     * 
     * @param fDescriptorStatus Estado de la descarga.
     * @return Lista de los ficheros no descargados.
     */
    private List<FileDescriptor> preparedListFileDescriptor(FilesDescriptorStatus fDescriptorStatus) {
        long totalBytesForDownload = 0;
        List<FileDescriptor> listFileDescriptor = new ArrayList<FileDescriptor>();
        
        for (FileDescriptor fileDescriptor : fDescriptorStatus.getListFileDescriptor()) {
            if(!fileDescriptor.isDownloaded()) {
                listFileDescriptor.add(fileDescriptor);

                // A size of -1 marks an unknown length. It is fetched from the server, and only
                // for files not yet downloaded.
                if(fileDescriptor.getPrecalculatedSize() == -1) {
                    updateHTTPSize(fileDescriptor);
                }
            }
            
            // Sizes of files already downloaded are added too. With files of 100, 200 and 300
            // bytes where the first is downloaded, the total is 600.
            totalBytesForDownload += fileDescriptor.getPrecalculatedSize();
        }
        fDescriptorStatus.setTotalBytesForDownload(totalBytesForDownload);

        return listFileDescriptor;
    }

    /*
     * ***********************************************************************
     * ********************** Metodos publicos de obtencion de valores ********
     * ********************************************************************
     */
    /**
     * Comprueba si una descarga asociada a un identificador ya existe o no
     * 
     * @param callId Identificativo del callId problema
     * @return Consulta el identificador
     */
    public boolean isDownloading(String callId) {
        // True from the moment a status is created in start() until onSuccess or onFailed removes
        // it.
        synchronized (mCallIdStatus) {
            return mCallIdStatus.get(callId) != null;
        }
    }

    /**
     * Devuelve todos los id's de publicaciones que están descargando
     * 
     * @return Array de identificadores.
     */
    public String[] getPublicationsDownloading() {
        // Returns a snapshot, so later starts or removals do not change the array.
        synchronized (mCallIdStatus) {
            return mCallIdStatus.keySet().toArray(new String[mCallIdStatus.keySet().size()]);
        }
    }

    /*
     * ***********************************************************************
     * ********************** Metodos para manipular prioridades **************
     * ********************************************************************
     */
    public void setLowerPriorityThreads() {
        // Core is lowered before the maximum so core never exceeds the maximum. Only threads
        // created after this call get MIN_PRIORITY; existing threads keep theirs until the pool
        // shrinks them.
        mPoolExecutor.setCorePoolSize(COUNT_THREAD_LOWER);
        mPoolExecutor.setMaximumPoolSize(COUNT_THREAD_LOWER);
        mPoolExecutor.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    public void restorePriorityThreads() {
        // The maximum is raised before the core, so core never exceeds the maximum.
        mPoolExecutor.setMaximumPoolSize(COUNT_THREAD);
        mPoolExecutor.setCorePoolSize(COUNT_THREAD);
        mPoolExecutor.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        });
    }

    /**
     * Detiene la descarga asociada a un identificador y relanza las tareas del resto de descargas en un nuevo pool.
     * 
     * @param callId
     */
    public void stopDownload(String callId) {
        // shutdownNow interrupts running tasks of every download, not just callId. The wait is
        // capped at 60 seconds, and an interruption of the wait is only printed.
        List<Runnable> pendingRunnables = mPoolExecutor.shutdownNow();
        try {
            mPoolExecutor.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        /*
         * PRIMERA TAREA
         */
        FilesDescriptorStatus fDescriptorStatus;
        synchronized (mCallIdStatus) {
            fDescriptorStatus = mCallIdStatus.get(callId);
        }
        // The stopped download is marked with DownloadAbortException. onFailed removes it from the
        // map and notifies observers, then, if its semaphore exists, enough permits are released
        // on it to end the wait.
        if (fDescriptorStatus != null) {
            fDescriptorStatus.setException(new DownloadAbortException());
            fDescriptorStatus.getCallback().onFailed(fDescriptorStatus.getException());
            Semaphore waitTerminated = fDescriptorStatus.getWaitTerminated();
            if (waitTerminated != null) {
                waitTerminated.release(Math.max(1, 1 - waitTerminated.availablePermits()));
            }
        }
        
        /*
         * SEGUNDA TAREA
         */
        mPoolExecutor.getQueue().clear();
        // The new pool comes from initThreadPool, so it has COUNT_THREAD threads even if
        // setLowerPriorityThreads was called before.
        mPoolExecutor = initThreadPool();
        
        // Runnables of the other downloads still queued when the pool stopped are submitted again.
        // Files already marked downloaded return early unless they have an update.
        synchronized (mCallIdStatus) {
            for(String key : mCallIdStatus.keySet()) {
                if(key.compareTo(callId) != 0) {
                    for(Runnable runnable : mCallIdStatus.get(key).getListRunnables()) {
                        if (pendingRunnables.contains(runnable)) {
                            mPoolExecutor.execute(runnable);
                        }
                    }
                }
            }
        }
    }

    private void updateHTTPSize(FileDescriptor fileDescriptor) {
        long remoteContentLength = ResourcesManager.getInstance().getSize(fileDescriptor.getIdent());
        fileDescriptor.setPrecalculatedSize(remoteContentLength);
    }

    /**
     * Devuelve el estado de la descarga asociada a un identificador. Si no está en curso se consulta la base de datos.
     * 
     * @param callId Identificador de la descarga.
     */
    public DownloadStates getStateForId(String callId) {
        FilesDescriptorStatus fDescriptorStatus;
        synchronized (mCallIdStatus) {
            fDescriptorStatus = mCallIdStatus.get(callId);
        }
        if (fDescriptorStatus != null) {
            // Every live state before READY_FOR_READING, and FINISHED_FAILED, reports as
            // DOWNLOADING.
            if (fDescriptorStatus.getState() != PublicationDownloadState.READY_FOR_READING
                    && fDescriptorStatus.getState() != PublicationDownloadState.FINISHED_SUCCESS) {
                return DownloadStates.DOWNLOADING;
            }
            return DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
        }
        // Without a running download the answer comes only from the database.
        return DBWrapper.getStateForDownload(callId);
    }
    
    public static enum PublicationDownloadState {
        WAITING, STARTING_OPERATION, TOTAL_SIZE, DOWNLOADING, READY_FOR_READING, FINISHED_FAILED, FINISHED_SUCCESS
    }
    
    public static enum FileTypeEnum {
        ITEM, OTHERS
    }

    /**
     * Clase que encapsula el comportamiento de callback
     */
    public static interface ProgressiveDownloadCallback {

        /**
         * Método de progreso de ejecución.
         * 
         * @param bytes Bytes descargados del fichero.
         * @param itemId Identificador opcional por el cual este callback proviene. Puede ser null.
         */
        public void updateProgressBar(long bytes, Integer itemId);

        /**
         * Método que indica cuando hay un determinado número de archivos disponibles (como maximo 3).
         * 
         * @param filesDescriptorStatus
         * @param hasUpdate
         */
        public void readyForReading(FilesDescriptorStatus filesDescriptorStatus, boolean hasUpdate);

        /**
         * Método que indica el correcto funcionamiento de la descarga.
         */
        public void onSuccess();

        /**
         * Método si se genera algún tipo de excepción relacionada con la dercarga.
         * 
         * @param throwable Causa del error.
         */
        public void onFailed(Throwable throwable);

        /**
         * Método para obtener el tamaño en bytes y notificarlo.
         * 
         * @param filesDescriptorStatus Estado de la descarga.
         */
        public void totalBytesForDownload(FilesDescriptorStatus filesDescriptorStatus);
        
        /**
         * Método para obtener los bytes ya descargados y el tamaño total.
         * 
         * @param filesDescriptorStatus Estado de la descarga.
         */
        public void resumeDownload(FilesDescriptorStatus filesDescriptorStatus);
   }
    
    /**
     * Interfaz para proveedores de información para listado de ficheros.
     *
     */
    public static interface ProviderFilesDescriptor {

        /**
         * Rellena la lista de FileDescriptor del estado recibido.
         * 
         * @param newStatus.
         */
        public void newFilesDescriptor(FilesDescriptorStatus newStatus) throws Throwable;

        /** 
         * Descarga el cover antes de comenzar la descarga.
         */
        public void downloadCover();

        /**
         * Se invoca cuando la publicación está lista para leerse, para guardar los datos en la base de datos.
         */
        public void saveDataBase(FilesDescriptorStatus filesDescriptorStatus);
    }
    
    /**
     * Clase que almacena valores para operaciones de descarga
     * 
     */
    public class FilesDescriptorStatus {
        /**
         * Shared by all tasks of one download. The ready-for-reading sets also serve as locks for
         * that bookkeeping.
         */
        private ProgressiveDownloadCallback callback;
        private List<FileDescriptor> listFileDescriptor;
        private List<Runnable> listRunnables;
        private ProviderFilesDescriptor provider;
        private String saveDirectory;
        private String callId;
        private PublicationDownloadState state;
        private Set<FileDescriptor> itemReadyForReading;
        private Set<FileDescriptor> itemReadyForReadingEnd;

        private long totalBytesForDownload;
        private long bytesDownloaded;

        private Exception exception;
        private Semaphore waitTerminated;

        public FilesDescriptorStatus(String callId,
                ProgressiveDownloadCallback callback,
                ProviderFilesDescriptor provider,
                String saveDirectory,
                Set<FileDescriptor> itemReadyForReading,
                Set<FileDescriptor> itemReadyForReadingEnd) {
            
            this.callId = callId;
            this.state = PublicationDownloadState.WAITING;
            this.callback = callback;
            this.provider = provider;
            this.saveDirectory = saveDirectory;
            this.itemReadyForReading = itemReadyForReading;
            this.itemReadyForReadingEnd = itemReadyForReadingEnd;

            totalBytesForDownload = 0;
            bytesDownloaded = 0;

            exception = null;
            listRunnables = new ArrayList<Runnable>();
        }

        public ProgressiveDownloadCallback getCallback() {
            return callback;
        }

        public Set<FileDescriptor> getItemReadyForReading() {
            return itemReadyForReading;
        }
        
        public Set<FileDescriptor> getItemReadyForReadingEnd() {
            return itemReadyForReadingEnd;
        }

        public List<FileDescriptor> getListFileDescriptor() {
            return listFileDescriptor;
        }

        public void setListFileDescriptor(List<FileDescriptor> listFileDescriptor) {
            this.listFileDescriptor = listFileDescriptor;
        }

        public PublicationDownloadState getState() {
            return state;
        }

        public void setState(PublicationDownloadState state) {
            this.state = state;
        }

        public long getTotalBytesForDownload() {
            return totalBytesForDownload;
        }

        public void setTotalBytesForDownload(long totalBytesForDownload) {
            this.totalBytesForDownload = totalBytesForDownload;
        }

        public String getCallId() {
            return callId;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public ProviderFilesDescriptor getProvider() {
            return provider;
        }

        public void setProvider(ProviderFilesDescriptor provider) {
            this.provider = provider;
        }

        public String getSaveDirectory() {
            return saveDirectory;
        }

        public void setSaveDirectory(String saveDirectory) {
            this.saveDirectory = saveDirectory;
        }

        public Semaphore getWaitTerminated() {
            return waitTerminated;
        }

        public void setWaitTerminated(Semaphore terminated) {
            this.waitTerminated = terminated;
        }

        /**
         * Always wraps, even when given an Exception, so getException then returns a wrapper whose
         * cause is the original.
         */
        public void setException(Throwable throwable) {
            exception = new Exception(throwable);
        }

        public List<Runnable> getListRunnables() {
            return listRunnables;
        }

        public void setBytesDownloaded(long bytesDownloaded) {
            this.bytesDownloaded = bytesDownloaded;
        }

        public long getBytesDownloaded() {
            return bytesDownloaded;
        }
     }
    
    /**
     * Clase que almacena el estado actual de la descarga
     *
     */
    public class ObserverValue {
        private PublicationDownloadState status;
        private String id;
        private Object value;

        public ObserverValue(String id, PublicationDownloadState status, Object value) {
            this.id = id;
            this.status = status;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public PublicationDownloadState getStatus() {
            return status;
        }

        public Object getValue() {
            return value;
        }
        
        @Override
        public String toString() {
            return "id={" + id + "} status={" + status + "} value={" + value + "}";
        }
    }

    /**
     * Clase que gestiona las excepciones cuando se aborta una descarga
     *
     */
    public class DownloadAbortException extends Exception {
        private static final long serialVersionUID = 4942549714529544172L;

        public DownloadAbortException() {
            super();
        }

        public DownloadAbortException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public DownloadAbortException(String detailMessage) {
            super(detailMessage);
        }

        public DownloadAbortException(Throwable throwable) {
            super(throwable);
        }
    }
   
    /*
     * ***********************************************************************
     * ********************** Metodos de ayuda ********************************
     * ********************************************************************
     */
    private void updateState(FilesDescriptorStatus fDescriptorStatus, PublicationDownloadState state) {
        synchronized (fDescriptorStatus.getState()) {
            fDescriptorStatus.setState(state);
        }
    }

    /**
     * En el caso de una descarga detiene y cancela.
     * 
     * @param callId
     *            Identificador de la descarga.
     */
    public void ifIsDownloadingCancel(String callId) {
        boolean isDownloading = isDownloading(callId);
        if (isDownloading) {
            stopDownload(callId);
        }
    }
}
