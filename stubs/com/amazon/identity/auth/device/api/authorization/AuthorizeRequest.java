/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): a sign-in request: the request context and the scopes.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.List;

/** What authorize() is asked: for which request context and which scopes. */
public class AuthorizeRequest {

    private final RequestContext mRequestContext;
    /**
     * Never read here; authorize() refuses whatever scopes are asked for.
     */
    private final List<Scope> mScopes;

    private AuthorizeRequest(RequestContext requestContext, List<Scope> scopes) {
        mRequestContext = requestContext;
        mScopes = scopes;
    }

    public RequestContext getRequestContext() {
        return mRequestContext;
    }

    public static class Builder {
        private final RequestContext mRequestContext;
        private final List<Scope> mScopes = new ArrayList<>();

        public Builder(RequestContext requestContext) {
            mRequestContext = requestContext;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(mRequestContext, mScopes);
        }
    }
}
