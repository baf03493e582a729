package com.fenneno.mediatork.pipeline.buildin

/**
 * 🏷️ AuthenticatedRequest Marker:
 * Signals that the request instance should be authorized before proceeding.
 *
 * By implementing this marker interface, a request opts-in to authorization checks
 * performed by [AuthorizationPipelineBehavior].
 *
 * Usage:
 * ```
 * class CreateUserCommand : Request<User>, AuthenticatedRequest
 * ```
 */
interface AuthenticatedRequest
