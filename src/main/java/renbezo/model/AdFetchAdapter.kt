/*
 * Adapts an AdApi into an AdFetcher that always fetches for one fixed placement and unwraps each
 * envelope into an AdResponse, failing when the body is missing.
 */
package renbezo.model

import renbezo.api.AdApi

class AdFetchAdapter(
  private val fetcher: AdApi,
  private val placementId: String,
) : AdFetcher {
  override fun fetch(request: FetchRequest): SingleSource<AdResponse> {
    return fetcher.fetch(placementId, request)
      .map { r -> unwrapResponse(r) }
  }

  companion object {
    fun unwrapResponse(response: FetchEnvelope): AdResponse {
      // A null body or a null value raises an error that carries the envelope's error detail,
      // which fails the returned source.
      return response.body()?.value() as AdResponse?
        ?: error("Response error, ${response.errorDetail()}")
    }
  }
}
