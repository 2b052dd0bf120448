/*
 * Decorates Retrofit's stock RxJava 2 call adapter factory so that every reactive stream it builds
 * maps its errors to one exception type before subscribers see them. get asks the stock factory
 * first and wraps whatever adapter it returns. Wrapper.adapt builds the stream through that
 * adapter, then attaches an error-resume step for its stream type that re-emits the result of
 * asRetrofitException. Successful values pass through untouched.
 */
package com.obsatro.mydrive.connections.network.errorhandling;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 call adapters whose failures arrive as {@link RetrofitException}: HTTP errors, network
 * (I/O) errors and anything unexpected.
 */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    /**
     * The stock factory does all type checking and stream building; this class changes only the
     * error path.
     */
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    private RxErrorHandlingCallAdapterFactory() {
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        final CallAdapter<?, ?> adapter = original.get(returnType, annotations, retrofit);
        // Null means the stock factory cannot handle this return type, and Retrofit then tries the
        // next registered factory.
        return adapter == null ? null : new Wrapper<>(retrofit, adapter);
    }

    private static final class Wrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        @SuppressWarnings("unchecked")
        Wrapper(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            // Generics are erased, so this cast only fixes the compile-time type R that adapt's
            // Call<R> needs.
            this.wrapped = (CallAdapter<R, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(@NonNull Call<R> call) {
            final Object adapted = wrapped.adapt(call);
            // The five reactive types share no common base with onErrorResumeNext, so each is
            // checked and wrapped on its own. Any other object is returned as the stock adapter
            // built it.
            if (adapted instanceof Observable) {
                return ((Observable<?>) adapted).onErrorResumeNext((Throwable t) -> Observable.error(asRetrofitException(t)));
            } else if (adapted instanceof Single) {
                return ((Single<?>) adapted).onErrorResumeNext((Throwable t) -> Single.error(asRetrofitException(t)));
            } else if (adapted instanceof Maybe) {
                return ((Maybe<?>) adapted).onErrorResumeNext((Throwable t) -> Maybe.error(asRetrofitException(t)));
            } else if (adapted instanceof Flowable) {
                return ((Flowable<?>) adapted).onErrorResumeNext((Throwable t) -> Flowable.error(asRetrofitException(t)));
            } else if (adapted instanceof Completable) {
                return ((Completable) adapted).onErrorResumeNext(t -> Completable.error(asRetrofitException(t)));
            }
            return adapted;
        }

        private RetrofitException asRetrofitException(Throwable throwable) {
            // An error that was already converted passes through unchanged, so it is never wrapped
            // twice.
            if (throwable instanceof RetrofitException) {
                return (RetrofitException) throwable;
            }
            if (throwable instanceof HttpException) {
                final HttpException httpException = (HttpException) throwable;
                final retrofit2.Response<?> response = httpException.response();
                // The URL comes from the request behind the raw response, and the response and
                // Retrofit instance are kept with the error.
                return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
            }
            if (throwable instanceof IOException) {
                // I/O failures such as timeouts or refused connections become network errors;
                // every other throwable becomes an unexpected error.
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
