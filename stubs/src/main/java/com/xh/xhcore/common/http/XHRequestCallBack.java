// Stand-in for the core library's XHRequestCallBack: callback types of the request, upload and download proxies.
package com.xh.xhcore.common.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public class XHRequestCallBack {

    public abstract static class HttpCallBack<T> {
        private String httpMsg;
        private String businessErrorMsg;

        public abstract void success(T t);

        public abstract void failed(int code, String msg);

        public String getHttpMsg() {
            return httpMsg;
        }

        public String getBusinessErrorMsg() {
            return businessErrorMsg;
        }

        /** Used by the proxies: records the HTTP status line and the server's message, then calls failed(code, msg). */
        public final void failWith(int code, String msg, String httpMsg) {
            this.httpMsg = httpMsg;
            this.businessErrorMsg = msg;
            failed(code, msg);
        }

        /** The type bound to T by this listener's class (Object when it cannot be resolved). */
        public final Type dataType() {
            Map<TypeVariable<?>, Type> bound = new HashMap<>();
            for (Class<?> c = getClass(); c != null && c != HttpCallBack.class; c = c.getSuperclass()) {
                if (!(c.getGenericSuperclass() instanceof ParameterizedType)) continue;
                ParameterizedType p = (ParameterizedType) c.getGenericSuperclass();
                TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    bound.put(vars[i], bound.getOrDefault(args[i], args[i]));
                }
            }
            Type t = bound.get(HttpCallBack.class.getTypeParameters()[0]);
            return t == null || t instanceof TypeVariable ? Object.class : t;
        }
    }

    public abstract static class XHUploadCallBack {
        public abstract void success(int requestId, String response);

        /** requestId carries the failure code (HTTP status, the server's code, or -1 for an I/O error). */
        public abstract void failed(int requestId, String errorMessage);

        public void onProgress(int requestId, double total, double current, String status) {
        }
    }

    public abstract static class XHDownloadCallBack {
        public abstract void success(String response);

        public abstract void failed(int requestId, String errorMessage);
    }
}
