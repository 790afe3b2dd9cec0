/*
 * A request failure that keeps the originating DomainRequest with a code, message and description
 * and returns them through the ApiErrorResult getters. The superclass receives the message and the
 * request's details.
 */
package app.error;

import network.NetworkFailureException;

import domain.DomainRequest;
import domain.ApiErrorResult;

/**
 * A request error carrying the request's {@link DomainRequest}, an error code, a message and a description.
 */
public final class ServiceException extends NetworkFailureException implements ApiErrorResult {
  public final DomainRequest meta;
  public final String message;
  public final int code;
  public final String description;

  public ServiceException(DomainRequest meta, int code, String message, String description) {
    // meta must be non-null, since its details field is read before any field is stored.
    super(message, meta.details, null);
    this.meta = meta;
    this.code = code;
    this.message = message;
    this.description = description;
  }

  @Override
  public final DomainRequest getMeta() {
    return meta;
  }

  @Override
  public final int getCode() {
    return code;
  }

  @Override
  public final String getErrorMessage() {
    return message;
  }

  @Override
  public final String getErrorDescription() {
    return description;
  }
}
