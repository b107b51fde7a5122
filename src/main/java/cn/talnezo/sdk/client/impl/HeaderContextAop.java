/*
 * Serves as both the Spring AOP advisor and its advice. The pointcut selects methods of classes
 * annotated with HeaderInterceptor that declare a Headers parameter, and then, at each call,
 * requires that some argument actually is a Headers instance. For a matched call, invoke stores
 * that Headers in HeaderContext, runs the target, and clears the context afterwards. Client code
 * further down the call can then read the caller's headers without passing them along.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.HeaderContext;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;
import org.springframework.aop.PointcutAdvisor;

public class HeaderContextAop implements PointcutAdvisor, MethodInterceptor {
    @Override
    public Pointcut getPointcut() {
        return new Pointcut() {
            @Override
            public ClassFilter getClassFilter() {
                // Only classes carrying HeaderInterceptor are considered. A Headers parameter on
                // any other class has no effect.
                return clazz -> clazz.isAnnotationPresent(HeaderInterceptor.class);
            }

            @Override
            public MethodMatcher getMethodMatcher() {
                return new MethodMatcher() {
                    @Override
                    public boolean matches(Method method, Class<?> targetClass) {
                        // This static check looks only at declared parameter types, so a method
                        // without a Headers-typed parameter is never advised.
                        Parameter[] parameters = method.getParameters();
                        if (parameters == null || parameters.length == 0) {
                            return false;
                        }

                        for (Parameter parameter : parameters) {
                            if (Headers.class.isAssignableFrom(parameter.getType())) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean isRuntime() {
                        // Returning true makes Spring also call the three-argument matches on
                        // every invocation, with the real arguments.
                        return true;
                    }

                    @Override
                    public boolean matches(Method method, Class<?> targetClass, Object... args) {
                        if (args.length == 0) {
                            return false;
                        }
                        for (Object arg : args) {
                            // instanceof is false for null, so a call whose Headers argument is
                            // null fails the match and runs without advice.
                            if (arg instanceof Headers) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
            }
        };
    }

    @Override
    public Advice getAdvice() {
        return this;
    }

    @Override
    public boolean isPerInstance() {
        // Instance-level advice is requested. Spring decides how to honor that.
        return true;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Object[] parameters = invocation.getArguments();
        for (Object parameter : parameters) {
            if (parameter instanceof Headers) {
                // If several arguments are Headers, only the first one found is stored.
                HeaderContext.setHeaders((Headers) parameter);
                break;
            }
        }
        try {
            return invocation.proceed();
        } finally {
            // The clear sits in a finally block so it runs even when the target method throws.
            HeaderContext.clear();
        }
    }
}
