/*
 * Turns ad specs into filled ad contexts. prepareAd registers a context and either records a
 * hold-out status or loads it. loadAd tries the primary cache, then possibly a backup cache, and
 * finally the network. Network requests go through fetchWithCoalescing, which shares one
 * ResultSubject per request key, so concurrent callers with the same key wait on a single request.
 * The first caller runs resolveAdAndNotify, which picks a serve host, attaches Petra signals when
 * eligible, caches eligible ads and frees the key when finished. Dependencies come from their
 * providers lazily, on first use.
 */
package renbezo.model

import java.util.concurrent.TimeUnit

/**
 * Resolves ads for ad requests, either from the ad cache or from the ad server.
 */
class AdProvider(
  provideSdkSettings: Provider<ConfigProvider>,
  provideRequestConfig: Provider<RequestConfig>,
  provideAdServer: Provider<AdServer>,
  provideCacheStore: Provider<CacheStore>,
  provideScheduler: Provider<Scheduler>,
  provideEventLogger: Provider<EventLogger>,
  provideAdStateStore: Provider<AdStateStore>,
  provideFeatureConfig: Provider<FeatureConfig>,
  provideAdHostRegistry: Provider<AdHostRegistry>,
  provideAnalytics: Provider<Analytics>,
  private val logger: Logger2,
  private val adRequestTracker: AdRequestTracker,
  private val fetchPolicy: FetchPolicy,
  private val adFactory: AdFactory,
  private val clock: AdClock,
  private val petraGate: PetraGate,
  private val signalGenerator: SignalGenerator,
) {

  /**
   * Tag passed to eventLogger.logError for the shadow-request and resolve errors below.
   */
  private val adLogger = AdTagFactory.of("AdProvider")
  /**
   * Each provider's get() runs only when the matching getter below is first read, not when
   * AdProvider is constructed.
   */
  private val lazyRequestConfig = lazy { provideRequestConfig.get() }
  private val lazyAdServer = lazy { provideAdServer.get() }
  private val lazyCacheStore = lazy { provideCacheStore.get() }
  private val lazyScheduler = lazy { provideScheduler.get() }
  private val lazyEventLogger = lazy { provideEventLogger.get() }
  private val lazyFeatureConfig = lazy { provideFeatureConfig.get() }
  private val lazySdkSettings = lazy { provideSdkSettings.get() }
  private val lazyAdStateStore = lazy { provideAdStateStore.get() }
  private val lazyAdHostRegistry = lazy { provideAdHostRegistry.get() }
  private val lazyAnalytics = lazy { provideAnalytics.get() }

  // In-flight network requests, keyed by the request key of their spec.
  val pendingRequests: MutableMap<String, ResultSubject<AdResult>> =
    java.util.LinkedHashMap()
  private val requestConfig: RequestConfig get() = lazyRequestConfig.value
  private val adServer: AdServer get() = lazyAdServer.value
  private val cacheStore: CacheStore get() = lazyCacheStore.value
  private val scheduler: Scheduler get() = lazyScheduler.value
  private val eventLogger: EventLogger get() = lazyEventLogger.value
  private val featureConfig: FeatureConfig get() = lazyFeatureConfig.value
  private val sdkSettings: ConfigProvider get() = lazySdkSettings.value
  private val adStateStore: AdStateStore get() = lazyAdStateStore.value
  private val adHostRegistry: AdHostRegistry get() = lazyAdHostRegistry.value
  private val analytics: Analytics get() = lazyAnalytics.value

  /**
   * Errors, including a failed shadow load, are only logged and never reach the caller. prefetchAd
   * passes a context id as placementId, which is used as the adStateStore key.
   */
  fun requestShadowAdAsync(placementId: String) {
    RxSubscriptions.subscribeCompletable(
      SingleSource.just(sdkSettings)
        .subscribeOn(requestConfig.requestScheduler("AdProvider"))
        .map { it.isShadowAdEnabled() }
        .flatMapCompletable { enabled ->
          if (enabled) {
            // Looks up a context stored earlier under this key, for example by createPayload.
            val shadowCtx = adStateStore.get(placementId)
            if (shadowCtx != null) {
              // The loaded context is used only for logging; its value is dropped.
              loadAd(shadowCtx).doOnSuccess { logShadowResolve(it) }.ignoreElement()
            } else {
              // A missing stored context is not an error: it is recorded as a high-priority event
              // and the call completes.
              eventLogger.logEvent(Priority.HIGH, "no_shadow_ad_entity")
              CompletableSource.complete()
            }
          } else {
            CompletableSource.complete()
          }
        },
      {},
      { error ->
        eventLogger.logError(Priority.HIGH, adLogger, "shadow_request_error", error)
      },
      getScheduleProvider(),
    )
  }

  /**
   * Never fails: a generator error is logged and replaced with an empty Optional, so requestAd
   * always goes on to the ad server.
   */
  fun generateSignals(ctx: AdContext): SingleSource<Optional<PetraSignals>> {
    var startTime = 0L
    return signalGenerator.generate(ctx.spec().adUnit().productType())
      .doOnSubscribe { startTime = clock.currentTimeMillis() }
      .doOnSuccess { signalResult ->
        ValueSink.accept(signalResult.orNull())
        // An empty result is counted as missing signals but still passed on.
        if (!signalResult.isPresent()) {
          analytics.record(AnalyticsEvent.PETRA_SIG_MISSING)
        }
      }
      .doOnError { error ->
        logger.log("AdProvider", "Failed to generate petra ad signals: $error")
      }
      .onErrorReturnItem(Optional.empty())
  }

  /**
   * createPayload and the start time run at call time, before subscription, so the recorded
   * latency also covers any wait before subscribing. For example, a call at 1000 ms that succeeds
   * at 1250 ms records 250 ms.
   */
  fun prepareAd(spec: AdSpec): SingleSource<AdContext> {
    val adPayload: AdContext = createPayload(spec)
    val startTime = clock.currentTimeMillis()

    return SingleSource.just(sdkSettings)
      .subscribeOn(requestConfig.requestScheduler("AdProvider"))
      .flatMap { config -> config.shouldRequestAds() }
      .flatMap { shouldRequest ->
        if (shouldRequest) {
          prefetchAd(spec, adPayload)
        } else {
          // Hold-out path: no cache lookup or network request is made, and the context carries no
          // ad and a HOLD_OUT status.
          adPayload.setAd(null)
          adPayload.setStatus(AdStatusMapper.fromError(AdError.HOLD_OUT))
          SingleSource.just(adPayload)
        }
      }
      .doOnSuccess {
        val metadataLatencyMillis = clock.currentTimeMillis() - startTime
        analytics.record(
          AnalyticsEvent.GET_SINGLE_AD_METADATA_LATENCY
            .withParam("inventory_type", spec.inventory().type()),
          metadataLatencyMillis,
        )
        analytics.recordTagged(
          AnalyticsEvent.GET_SINGLE_AD_METADATA_SUCCESS
            .withParam("inventory_type", spec.inventory().type()),
        )
      }
      .doOnError {
        analytics.recordTagged(
          AnalyticsEvent.GET_SINGLE_AD_METADATA_ERROR
            .withParam("inventory_type", spec.inventory().type()),
        )
      }
  }

  fun getScheduleProvider(): Scheduler {
    return scheduler
  }

  /**
   * Returns a cached ad when one is found; otherwise marks the context as NETWORK and shares or
   * starts a network request.
   */
  fun fetchFromCacheOrNetwork(ctx: AdContext): MaybeSource<AdResult> {
    val spec = ctx.spec()
    var cacheHit = cacheStore.query(spec.toCacheQuery(1))

    // Test mode is read only from the primary query. If the primary cache is empty, this stays
    // false even when the backup query later finds a test ad.
    val isTestMode = cacheHit.isNotEmpty() && cacheHit[0].ad().creative().isTest()

    if (fetchPolicy.shouldQueryBackup(ctx.fetchMode(), cacheHit.isEmpty(), isTestMode)) {
      // If we blow the primary cache we should re-try the backup with the same criteria
      // before going to the network
      cacheHit = cacheStore.query(spec.toCacheQuery(1, CacheTier.BACKUP))
    }

    // A cache hit never goes to the network on this path and is returned with no error.
    if (cacheHit.isNotEmpty()) {
      val cachedAd = cacheHit[0]
      val product = ctx.spec().adUnit().productType()
      val cacheSource = if (cachedAd.isPrimary()) {
        CacheSource.PRIMARY_CACHE
      } else {
        CacheSource.BACKUP_CACHE
      }
      analytics.recordTagged(
        AnalyticsEvent.AD_CACHE_USAGE
          .withParam("ad_product", product)
          .withParam("cache_source", cacheSource),
      )
      ctx.setCacheSource(cacheSource)
      return MaybeSource.just(
        AdResult(ctx.spec(), Optional.of(listOf(cachedAd.ad())), null, cachedAd),
      ).doFinally {
        // Only backup-served ads outside test mode start a network fetch for the same spec. This
        // runs when the Maybe terminates or is disposed. For example, an empty primary cache plus
        // a backup hit triggers the fetch.
        val fromPrimary = cachedAd.isPrimary()
        if (!fromPrimary && !isTestMode) {
          fetchInBackground(ctx)
        }
      }
    }

    // Counters are recorded only on cache misses, just before the network path.
    if (AdRequests.isPreRoll(ctx.spec())) {
      analytics.record(AnalyticsEvent.PRE_ROLL_AD_REQUEST)
    }

    if (ctx.isEwa()) {
      analytics.record(AnalyticsEvent.EWA_AD_REQUEST)
    }

    ctx.setCacheSource(CacheSource.NETWORK)
    return fetchWithCoalescing(ctx)
  }

  /**
   * Returns the appropriate ServeHost for the given spec, based on the kind
   * of request (primary vs shadow) and the host registry's assignments.
   */
  fun selectServeHost(spec: AdSpec): ServeHost? {
    val hostMap = adHostRegistry.hosts()
    val kind = if (spec.isShadow()) ServeKind.SHADOW else ServeKind.PRIMARY
    // The condition is true exactly when the primary entry is absent or null, and the default
    // batch host is then used. Shadow specs get no fallback, so a missing shadow host returns
    // null, which resolveAdAndNotify treats as a failed request.
    if (!spec.isShadow() &&
      (hostMap.isEmpty() || !hostMap.containsKey(kind) || hostMap[kind] == null)
    ) {
      return adHostRegistry.defaultHost(ServeHostKind.SERVE_HOST_AND_PATH_BATCH)
    }
    return hostMap[kind]
  }

  /**
   * Only the first ad of the result is applied; with no ads the context gets a null ad but still
   * takes the result's status and cached ad.
   */
  fun loadAd(ctx: AdContext): SingleSource<AdContext> {
    return fetchFromCacheOrNetwork(ctx)
      .toSingle()
      .map { result ->
        val ad = if (result.ads().isPresent()) result.ads().get().firstOrNull() else null
        applyAdToPayload(ctx = ctx, result = result, ad = ad)
      }
  }

  /**
   * Shadow is checked first; isPetraEligible also excludes shadow specs, so a shadow spec never
   * becomes AD_PETRA.
   */
  fun resolveAdType(spec: AdSpec): RequestType =
    when {
      spec.isShadow() -> RequestType.SHADOW_AD
      isPetraEligible(spec) -> RequestType.AD_PETRA
      else -> RequestType.AD
    }

  fun logShadowResolve(ctx: AdContext) {
    // A null payload is both logged as an event and tagged as "null" in the analytics record.
    val payloadPresent = if (ctx.payload() == null) {
      eventLogger.logEvent(Priority.NORMAL, "shadow_ad_null_payload")
      "null"
    } else {
      "valid"
    }
    analytics.recordTagged(
      AnalyticsEvent.SHADOW_AD_RESOLVE
        .withParam("skip_reason", ctx.status())
        .withValue("payload", payloadPresent),
    )
  }

  /**
   * All three must hold: the spec's own Petra settings, the global gate, and a non-shadow spec.
   */
  fun isPetraEligible(spec: AdSpec): Boolean {
    return spec.petraSettings().isEligible() &&
      petraGate.isEnabled() &&
      !spec.isShadow()
  }

  /**
   * The first caller for a key creates and registers the subject and runs the request. Later
   * callers receive the same subject and start nothing. For example, two concurrent calls with key
   * "k" produce one request and both see its result. The request itself starts outside the lock.
   */
  fun fetchWithCoalescing(ctx: AdContext): MaybeSource<AdResult> {
    val key = ctx.spec().requestKey()
    val subject: ResultSubject<AdResult>
    val isLeader: Boolean
    synchronized(pendingRequests) {
      val existing = pendingRequests[key]
      if (existing == null) {
        subject = ResultSubjects.create()
        pendingRequests[key] = subject
        isLeader = true
      } else {
        subject = existing
        isLeader = false
      }
    }
    if (isLeader) {
      resolveAdAndNotify(ctx, subject)
    }
    return subject
  }

  /**
   * True unless the inventory is restricted and the spec is blocked. For example, restricted but
   * not blocked gives true.
   */
  fun isCacheEligible(spec: AdSpec): Boolean {
    val isBlocked = CacheEligibility.isBlocked(listOf(spec))
    return !spec.inventory().isRestricted() || !isBlocked
  }

  /**
   * Petra signals are generated only for eligible specs. Otherwise, an empty Optional is sent and
   * the server call gets null signals.
   */
  fun requestAd(placementId: String, ctx: AdContext): MaybeSource<ServeResponse> {
    val spec = ctx.spec()
    val isPrimary = !spec.isShadow()
    val adType = resolveAdType(spec)
    val pacingStrategy = ctx.pacer()

    // Generate petra ad signals for eligible ad requests
    val signalSource: SingleSource<Optional<PetraSignals>> =
      if (isPetraEligible(spec)) {
        generateSignals(ctx)
          .doOnSuccess { signals ->
            ValueSink.accept(signals.orNull())
            // Stores the signals on the context so they survive beyond this request.
            ctx.setSignalData(signals.orNull())
          }
      } else {
        SingleSource.just(Optional.empty())
      }

    return signalSource.flatMapMaybe { signals ->
      ValueSink.accept(signals.orNull())
      adServer.fetchAds(placementId, spec, pacingStrategy, signals.orNull(), adType, isPrimary)
    }
  }

  /**
   * The request modifiers run at call time, not on subscription, and their time is measured with
   * elapsedRealtime.
   */
  fun prefetchAd(spec: AdSpec, ctx: AdContext): SingleSource<AdContext> {
    val beforeModify = clock.elapsedRealtime()

    // Apply configured request modifiers to the request
    adRequestTracker.modify(listOf(spec))

    val modifyLatencyMillis = clock.elapsedRealtime() - beforeModify
    analytics.recordLatency(
      AnalyticsEvent.AD_REQUEST_MODIFY_LATENCY,
      modifyLatencyMillis,
    )

    // Loading runs on the processing scheduler. The shadow request is started when loading
    // succeeds, fails or is disposed.
    var prefetchSource = SingleSource.just(ctx)
      .subscribeOn(requestConfig.processingScheduler("AdProvider"))
      .flatMap { payload -> loadAd(payload) }
      .doFinally {
        requestShadowAdAsync(ctx.id())
      }

    // A delay applies only when the feature is on and the configured value is positive. For
    // example, 3 delays emitting the loaded context by 3 seconds on the processing scheduler.
    if (featureConfig.isResponseDelayEnabled()) {
      val delayTime = sdkSettings.adResponseDelaySeconds()
      if (delayTime > 0L) {
        prefetchSource = prefetchSource
          .doOnSubscribe {
            logger.log("AdProvider", "Ad response will be delayed for $delayTime seconds")
          }
          .delay(
            delayTime,
            TimeUnit.SECONDS,
            requestConfig.processingScheduler("AdProvider"),
          )
      }
    }
    return prefetchSource
  }

  fun applyAdToPayload(
    ctx: AdContext,
    result: AdResult,
    ad: Ad?,
  ): AdContext {
    // The status comes from the result's error, so cache hits and successful fetches map a null
    // error.
    val state = AdStatusMapper.fromError(result.error())
    val existingSettings = ctx.settings() ?: AdContextSettings()

    ctx.setAd(ad)
    ctx.setStatus(state)
    ctx.setCachedAd(result.cachedAd())
    // Keeps the other existing settings and sets prefetched from the cached ad, which is false
    // when there is none.
    ctx.setSettings(existingSettings.copy(prefetched = result.cachedAd()?.isPrefetched() ?: false))

    if (ad != null) {
      ctx.pacer()?.onAdSelected(ad)
    }

    if (ad != null) {
      // The rendition count is the number of media files on the selected ad's creative.
      val renditionCount = ad.creative().mediaFiles().size
      ctx.setRenditionCount(renditionCount)
    }

    return ctx
  }

  fun createPayload(spec: AdSpec): AdContext {
    val ctx = AdRequests.createContext(spec)
    val shadowEnabled = sdkSettings.isShadowAdEnabled()
    // Session-scoped specs are stored under their session id; all others are stored by context.
    // Both get the current shadow flag.
    if (spec.scope() == AdScope.AD_SESSION_SCOPE) {
      adStateStore.putSessionScoped(spec.sessionId(), ctx, shadowEnabled)
    } else {
      adStateStore.put(ctx, shadowEnabled)
    }
    return ctx
  }

  /**
   * Writes the new cached ad into the cache store before returning it.
   */
  fun buildCachedAd(ad: Ad, spec: AdSpec): CachedAd {
    val cached = adFactory.createCachedAd(spec, ad)
    cacheStore.put(listOf(cached))
    return cached
  }

  fun <T> subscribeResult(
    source: SingleSource<T>,
    spec: AdSpec,
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit,
  ) {
    // With a disposables container on the spec, the subscription is added there. Otherwise it goes
    // through RxSubscriptions on the shared scheduler.
    spec.disposables()
      ?.add(source.subscribe({ onSuccess(it) }, { onError(it) }))
      ?: RxSubscriptions.subscribeSingle(source, onSuccess, onError, getScheduleProvider())
  }

  fun fetchInBackground(ctx: AdContext) {
    // Builds a separate context with an empty id that reuses the original request id, product type
    // and SDK version. The caller's context is therefore not changed by the refresh.
    val background = AdContextBuilder.create(
      "",
      ctx.spec(),
      null,
      requestId = ctx.requestId(),
      productType = ctx.spec().adUnit().productType(),
      sdkVersion = ctx.spec().adUnit().sdkVersion(),
    )
    // Going through coalescing means an in-flight request for the same key is reused rather than
    // duplicated.
    val backgroundSubject = fetchWithCoalescing(background)

    // The outcome is only logged; the refreshed ad reaches callers only through the cache written
    // in buildResponse.
    RxSubscriptions.subscribeMaybe(
      backgroundSubject,
      { response ->
        logger.log("AdProvider", "background ad fetch succeed")
      },
      { error ->
        logger.log(
          "AdProvider",
          "background ad fetch error $error",
        )
      },
      getScheduleProvider(),
    )
  }

  fun resolveAdAndNotify(ctx: AdContext, subject: ResultSubject<AdResult>) {
    val selectedHost = selectServeHost(ctx.spec())
    if (selectedHost != null) {
      subscribeResult(
        requestAd(selectedHost.endpoint(), ctx)
          .subscribeOn(requestConfig.requestScheduler("AdProvider"))
          .map { response -> buildResponse(ctx, response) }
          .toSingle()
          .doOnSuccess { result ->
            result.ads().orNull()?.forEach { ad ->
              if (ad.source() == AdSource.PETRA) {
                logger.log("AdProvider", "received Petra response")
                val inventoryType = ctx.spec().inventory().type()
                val inventorySubType = ctx.spec().inventory().subType()
                analytics.recordTagged(
                  AnalyticsEvent.GET_PETRA_AD_RESPONSE
                    .withParam("inventory_type", inventoryType)
                    .withParam("inv_sub_type", inventorySubType),
                )
              }
            }
          }
          .doFinally {
            subject.onComplete()
            // The key is removed under the same lock used by fetchWithCoalescing, so a call made
            // after this starts a new request.
            synchronized(pendingRequests) {
              pendingRequests.remove(ctx.spec().requestKey())
            }
          },
        ctx.spec(),
        { subject.onSuccess(it) },
        { error ->
          eventLogger.logError(
            Priority.HIGH,
            adLogger,
            "resolve_ad_error",
            error,
          )
          // Failures reach waiters as a successful NETWORK_ERROR result with no ads, never as an
          // error.
          subject.onSuccess(
            AdResult(ctx.spec(), Optional.empty(), AdError.NETWORK_ERROR),
          )
        },
      )
    } else {
      // With no serve host there is no request: the key is freed and every waiting caller gets a
      // NETWORK_ERROR result, as on a failed request.
      synchronized(pendingRequests) {
        pendingRequests.remove(ctx.spec().requestKey())
      }
      subject.onSuccess(AdResult(ctx.spec(), Optional.empty(), AdError.NETWORK_ERROR))
    }
  }

  /**
   * When ads are present and the spec is cache-eligible, every ad is written to the cache, but
   * only the first cached entry is kept on the result. For example, three ads produce three cache
   * writes.
   */
  private fun buildResponse(ctx: AdContext, response: ServeResponse): AdResult {
    return if (response.ads().isPresent()) {
      val cachedAd = if (isCacheEligible(response.spec())) {
        response.ads().get().map { buildCachedAd(it, response.spec()) }.firstOrNull()
      } else {
        null
      }
      AdResult(
        ctx.spec(),
        Optional.of(response.ads().get()),
        cachedAd = cachedAd,
      )
    } else {
      // With no ads, the server's error is carried into the result for the status mapping in
      // applyAdToPayload.
      AdResult(
        ctx.spec(),
        Optional.empty(),
        response.error(),
      )
    }
  }
}
