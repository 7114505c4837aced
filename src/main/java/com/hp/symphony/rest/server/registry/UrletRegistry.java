/*
 * Registers urlet beans, extensions and aliases in a PathToUrletIndex and answers the dispatcher's
 * search for the method that serves a request. Each bean becomes a UrletRecord through
 * UrletBeanRecordFactory and has its methods checked before it is indexed at a priority.
 * Extensions replace existing records with ExtensionUrletRecord, and aliases add AliasUrletRecord
 * entries that point at a non-alias record. The index is created on first use from
 * assertUrletPathUnique, so that flag must be set before any registration or lookup.
 */
package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.EnhancedRequest;
import com.hp.symphony.rest.server.registry.index.PathToUrletIndex;
import com.hp.symphony.rest.server.registry.index.UrletRecordHolder;
import com.hp.symphony.rest.server.registry.index.UrletRecordHolderImpl;
import com.hp.symphony.rest.server.registry.index.error.MethodNotAllowedError;
import com.hp.symphony.rest.server.registry.index.error.NotAcceptableError;
import com.hp.symphony.rest.server.registry.index.error.UnsupportedMediaTypeError;
import com.hp.symphony.rest.server.registry.index.error.WrongQueryParametersError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.hp.symphony.rest.server.registry.UrletAlias;
import org.hp.symphony.rest.uri.UriTemplate;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The registry of urlets, aliases and extensions, and the entry point of the method search.
 */
public class UrletRegistry implements org.hp.symphony.rest.server.registry.UrletRegistry, ApplicationContextAware {

    /**
     * Derives bean records for registration and instance lookup, and receives the Spring context
     * through setApplicationContext.
     */
    private final UrletBeanRecordFactory urletBeanRecordFactory = new UrletBeanRecordFactory();

    private boolean assertUrletPathUnique = false;

    /**
     * Accessed only through getDispatchedUris, which creates it on demand.
     */
    private PathToUrletIndex dispatchedUris;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        urletBeanRecordFactory.setApplicationContext(applicationContext);
    }

    /**
     * Must be set before the first registration.
     */
    public void setAssertUrletPathUnique(boolean assertUrletPathUnique) {
        this.assertUrletPathUnique = assertUrletPathUnique;
    }

    public PathToUrletIndex getDispatchedUris() {
        // The flag is read only at creation, so setting it later has no effect on an existing
        // index.
        if (dispatchedUris == null) {
            dispatchedUris = new PathToUrletIndex(assertUrletPathUnique);
        }
        return dispatchedUris;
    }

    public void addUrlet(Object urlet) {
        addUrlet(urlet, DEFAULT_PRIORITY);
    }

    public void addUrlet(Object urlet, double priority) {
        UrletRecord urletRecord = new UrletRecord(urletBeanRecordFactory.getUrletBeanRecord(urlet));
        new DubiousMethodChecker().check(urletRecord.getMethodRecords());
        getDispatchedUris().add(urletRecord, priority);
    }

    /**
     * Adds the methods of <code>extension</code> to the urlets registered on its URI templates.
     */
    @Deprecated
    public void addUrletExtension(Object extension) {
        UrletBeanRecord extBeanRecord = urletBeanRecordFactory.getUrletBeanRecord(extension);
        // Holds both the old and the new records, so an urlet reached through several of the
        // extension's templates is extended only once. For example, with templates /a and /b both
        // served by U, /a replaces U with U2, and at /b U or U2 is already done.
        Set<UrletRecord> done = new HashSet<UrletRecord>();
        for (UriTemplate uriTemplate : extBeanRecord.getUriTemplates()) {
            for (UrletRecordHolder holder : getDispatchedUris().getHolderByUriTemplate(uriTemplate)) {
                UrletRecord oldRecord = holder.getUrletRecord();
                // Alias records are skipped because they only point at the record they alias.
                if (oldRecord instanceof AliasUrletRecord || done.contains(oldRecord)) {
                    continue;
                }
                ExtensionUrletRecord newRecord = new ExtensionUrletRecord(oldRecord, extBeanRecord);
                new DubiousMethodChecker().check(newRecord.getMethodRecords());
                getDispatchedUris().replace(oldRecord, newRecord);
                done.add(oldRecord);
                done.add(newRecord);
            }
        }
        // Fails when no template of the extension reached a non-alias record, reporting the
        // extension class and its templates.
        if (done.isEmpty()) {
            throw new UrletRegistrationException(new L10nRest("UrletRegistry.extensionTargetNotFound",
                    extension.getClass().getName(), extBeanRecord.getUriTemplates()));
        }
    }

    public void addUrletAlias(UrletAlias urletAlias) {
        addUrletAlias(urletAlias, DEFAULT_PRIORITY);
    }

    public void addUrletAlias(UrletAlias urletAlias, double priority) {
        // Normalized so it compares equal to the normalized templates stored in the index.
        UriTemplate target = UriTemplate.newNormalizedInstance(urletAlias.getDispatchedUriTemplate());
        // Only the first non-alias holder on the target gets the alias, and returning right away
        // adds it once. If only aliases match, or nothing matches, registration fails.
        for (UrletRecordHolder holder : getDispatchedUris().getHolderByUriTemplate(target)) {
            if (!(holder.getUrletRecord() instanceof AliasUrletRecord)) {
                getDispatchedUris().addAlias(new AliasUrletRecord(holder.getUrletRecord(), urletAlias), priority);
                return;
            }
        }
        throw new UrletRegistrationException(new L10nRest("UrletRegistry.aliasTargetNotFound",
                urletAlias.getAliasUriTemplate(), urletAlias.getDispatchedUriTemplate()));
    }

    /**
     * Removes every alias record with the alias and dispatched templates of <code>urletAlias</code>.
     */
    public boolean removeUrletAlias(UrletAlias urletAlias) {
        UriTemplate aliasTemplate = UriTemplate.newNormalizedInstance(urletAlias.getAliasUriTemplate());
        UriTemplate target = UriTemplate.newNormalizedInstance(urletAlias.getDispatchedUriTemplate());
        boolean removed = false;
        // Looks up holders by the alias template and removes only those alias records whose
        // dispatched templates include the target. It returns true if at least one removal
        // reported success.
        for (UrletRecordHolder holder : getDispatchedUris().getHolderByUriTemplate(aliasTemplate)) {
            UrletRecord urletRecord = holder.getUrletRecord();
            if (urletRecord instanceof AliasUrletRecord
                    && ((AliasUrletRecord) urletRecord).getDispatchedUriTemplate().contains(target)) {
                removed |= getDispatchedUris().remove(urletRecord);
            }
        }
        return removed;
    }

    /**
     * Tries each template matching the request path in priority order. On failure, the error of the
     * furthest search stage wins (the first one on a tie).
     */
    public SearchMethodState findMethod(EnhancedRequest request) {
        // best keeps the most advanced failure so far. state keeps the last attempt, so there is
        // something to return when no template matches at all.
        SearchMethodState best = null;
        SearchMethodState state;
        int position = 0;
        while (true) {
            // A fresh state per attempt keeps the errors and variables of one template from
            // leaking into the next; only the index position carries over.
            state = new SearchMethodState(request);
            state.setHttpMethod(request.getHttpMethod());
            state.setDispatchedPathRecordsIndex(position);
            UrletRecordHolderImpl holder = getDispatchedUris().matchPath(state);
            if (holder == null) {
                break;
            }
            holder.findMethod(state);
            if (!state.isFailed()) {
                return state;
            }
            // The strict comparison lets the earlier, higher-priority failure win a tie. For
            // example, template 1 fails unsupported media type (2) and template 2 method not
            // allowed (1): template 1 is kept. A later not acceptable (4) would replace it.
            if (best == null || stage(state.getError()) > stage(best.getError())) {
                best = state;
            }
            // Resumes after the holder just tried, at the position matchPath left in the state.
            position = state.getDispatchedPathRecordsIndex();
        }
        if (best == null) {
            // No template matched the path, so the state of the final matchPath call is returned
            // as it is.
            return state;
        }
        if (best.getError() instanceof MethodNotAllowedError) {
            // Rebuilt with the methods of every urlet matching the path, not only those of the
            // urlet that failed.
            best.setError(new MethodNotAllowedError(request.getHttpMethod(), getMethods(request)));
        }
        return best;
    }

    /**
     * Higher values rank as further along the search; any other error, including null, ranks 0.
     */
    private static int stage(SearchMethodState.Error error) {
        if (error instanceof NotAcceptableError) {
            return 4;
        } else if (error instanceof WrongQueryParametersError) {
            return 3;
        } else if (error instanceof UnsupportedMediaTypeError) {
            return 2;
        } else if (error instanceof MethodNotAllowedError) {
            return 1;
        }
        return 0;
    }

    /**
     * @return a new set of the HTTP methods of all urlets whose templates match the request path
     */
    public Set<String> getMethods(EnhancedRequest request) {
        Set<String> methods = new TreeSet<String>();
        // One state is reused so matchPath advances through every matching holder, alias holders
        // included. The TreeSet sorts the method names and drops duplicates.
        SearchMethodState state = new SearchMethodState(request);
        UrletRecordHolderImpl holder;
        while ((holder = getDispatchedUris().matchPath(state)) != null) {
            for (UrletMethodRecord methodRecord : holder.getUrletRecord().getMethodRecords()) {
                methods.addAll(methodRecord.getHttpMethods());
            }
        }
        return methods;
    }

    /**
     * @return the non-alias holders of the urlets of class <code>urletClass</code>, in priority order
     */
    public List<UrletRecordHolder> getUrletRecordsForClass(Class<?> urletClass) {
        return getUrletRecords(urletClass, null);
    }

    /**
     * @return the non-alias holders of the urlet <code>urlet</code>, in priority order
     */
    public List<UrletRecordHolder> getUrletRecordsForInstance(Object urlet) {
        // Matches by the urlet id derived for this instance, so another instance of the same class
        // with a different id is not included.
        return getUrletRecords(urlet.getClass(), urletBeanRecordFactory.getUrletBeanRecord(urlet).getUrletId());
    }

    private List<UrletRecordHolder> getUrletRecords(Class<?> urletClass, String urletId) {
        List<UrletRecordHolder> result = new ArrayList<UrletRecordHolder>();
        for (PathToUrletIndex.IndexRecord indexRecord : getDispatchedUris().getDispatchedPathRecords()) {
            UrletRecordHolder holder = indexRecord.getUrletRecordHolder();
            UrletBeanRecord beanRecord = holder.getUrletRecord().getBeanRecord();
            // Class lookup uses ==, so instances of subclasses do not match.
            boolean matches = urletId != null ? urletId.equals(beanRecord.getUrletId())
                    : beanRecord.getUrletClass() == urletClass;
            // A holder indexed under several templates is added only once and alias holders are
            // left out. The order follows getDispatchedPathRecords.
            if (matches && !(holder.getUrletRecord() instanceof AliasUrletRecord) && !result.contains(holder)) {
                result.add(holder);
            }
        }
        // No match is reported as an IllegalArgumentException with the localized text, not as a
        // UrletRegistrationException.
        if (result.isEmpty()) {
            throw new IllegalArgumentException(new L10nRest("UrletRegistry.urletNotRegistered",
                    urletClass.getName()).toString());
        }
        return result;
    }
}
