package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.metadata.MetadataCollector;
import com.hp.symphony.rest.server.registry.metadata.MethodMetadata;
import com.hp.symphony.rest.server.registry.metadata.UrletClassMetadata;
import com.hp.symphony.rest.uri.UriHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.server.UrletBean;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.uri.UriTemplate;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The factory creating or providing the urlet bean records.
 * Also, it keeps track of urlet class names to urlet ids mapping as
 * well as urlet ids to urlet bean records mapping.
 * 
 */
public class UrletBeanRecordFactory implements ApplicationContextAware {
	private static final Log logger = LogFactory
			.getLog(UrletBeanRecordFactory.class);
	/**
	 * Inner (non-static) so it can read applicationContext and call getUrletBeanRecord on this
	 * factory to resolve parent records.
	 */
	private Factory beanRecordFactory = new Factory();
	/**
	 * The application context.
	 */
	private ApplicationContext applicationContext;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		applicationContext = context;
	}

	/**
	 * Keyed by urlet id. Records are created lazily on first lookup and are replaced only when the
	 * cached one holds the read-only instance factory.
	 */
	private final Map<String, UrletBeanRecord> id2Record = new HashMap<String, UrletBeanRecord>();
	/**
	 * Holds only non-UrletBean classes, one id per class. UrletBean ids live on the instance
	 * itself via setBeanName, so several instances of one class get separate ids and records.
	 */
	private final Map<Class<?>, String> class2Id = new HashMap<Class<?>, String>();

	/**
	 * Define urlet bean. This operation determines the id of the bean and
	 * forces calculation of the entities involved in on-the-fly registration.
	 * 
	 * @param bean
	 *            The bean to register.
	 * @param beanName
	 *            Id of the urlet, may be {@code null}.
	 * @return The bean id (it is equal to parameter if parameter not null or
	 *         generated id otherwise).
	 */
	String defineUrlet(Object bean, String beanName) {
		// A bean may declare its paths either through the DispatchedPath annotation or as a
		// UrletBean, never both; having both is rejected before any id is assigned.
		boolean isUrletBean = bean instanceof UrletBean;
		boolean hasAnnotation = bean.getClass().getAnnotation(
				DispatchedPath.class) != null;
		if (hasAnnotation && isUrletBean) {
			L10nRest l10n = new L10nRest(
					"UrletBeanRecordFactory.DuplicateUrletDeclaration",
					new Object[] { bean.getClass().getName(),
							DispatchedPath.class.getName(),
							UrletBean.class.getName() });
			logger.error(l10n.getString());
			throw new UrletRegistrationException(l10n);
		}
		if (beanName == null) {
			beanName = generateBeanName(bean.getClass());
		}
		if (isUrletBean) {
			UrletBean urletBean = (UrletBean) bean;
			// The name is stored on the bean before the path check, so a bean rejected below still
			// carries the id.
			urletBean.setBeanName(beanName);
			// A UrletBean must supply at least one dispatched path from the instance; null and an
			// empty array are both rejected.
			if (urletBean.getDispatchedPath() == null
					|| urletBean.getDispatchedPath().length == 0) {
				L10nRest l10n = new L10nRest(
						"UrletBeanRecordFactory.DispatchedPathNotDefined",
						new Object[] { bean.getClass().getName() });
				logger.error(l10n.getString());
				throw new UrletRegistrationException(l10n);
			}
		} else {
			// Defining the same class again replaces its mapping, and the earlier id's record
			// stays in id2Record.
			class2Id.put(bean.getClass(), beanName);
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Added mapping %s to %s", bean
						.getClass().getName(), beanName));
			}
		}
		return beanName;
	}

	/**
	 * Define urlet bean for the given class. A new id is generated and
	 * mapped to the class.
	 * 
	 * @param urletClass
	 *            The urlet class to register.
	 * @return The generated bean id.
	 */
	private String defineUrlet(Class<?> urletClass) {
		// Always generates a fresh id. It is only called when the class has no mapping yet.
		String beanName = generateBeanName(urletClass);
		class2Id.put(urletClass, beanName);
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Added mapping %s to %s", urletClass
					.getName(), beanName));
		}
		return beanName;
	}

	/**
	 * Shared by all classes, so generated ids are unique within this factory even across classes.
	 */
	private long uniqueId = 0;

	private String generateBeanName(Class<? extends Object> beanClass) {
		// For example, the third id generated overall for com.x.Foo is "com.x.Foo@3". The first id
		// ends in "@1".
		return beanClass.getName() + "@" + (++uniqueId);
	}

	/**
	 * Get the bean record for the given urlet instance
	 * 
	 * @param urlet
	 *            Urlet instance
	 * @return The record for the urlet.
	 */
	public UrletBeanRecord getUrletBeanRecord(Object urlet) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format(
					"Retrieving UrletBeanRecord for instance of class %s.", urlet.getClass().getName()));
		}
		String urletId = null; 
		if (urlet instanceof UrletBean) {
			UrletBean urletBean = (UrletBean) urlet;
			urletId = urletBean.getBeanName();
		} else {
			urletId = class2Id.get(urlet.getClass());
		}
		if (urletId == null) {
			/* Lazy definition, the bean id is null, it means the bean was not defined. */
			urletId = defineUrlet(urlet, null /*= bean id */);
		}
		// And finally the record.
		UrletBeanRecord urletRecord = id2Record.get(urletId);
		// A record built from the class alone has no instance to hand out, so it is rebuilt once
		// an instance is seen. The put then replaces it and the warning below is logged.
		if (urletRecord == null
			|| urletRecord.instanceFactory == UrletInstanceFactory.ReadOnlyFactory
			) {
				if (logger.isDebugEnabled()) {
					logger.debug(String.format(
							"Urlet bean record for the urlet %s was not found. Creating a new one.",
							String.valueOf(urlet)));
				}
				urletRecord = beanRecordFactory.createUrletBeanRecord(
						urletId, urlet);
				UrletBeanRecord oldRecord = id2Record.put(urletId,
						urletRecord);
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Added urlet bean record %s with id %s to cache.", 
							String.valueOf(urletRecord), urletId));
				}				
				if (oldRecord != null) {
					logger.warn(String.format("Replaced %s. This should never happen...", 
							String.valueOf(oldRecord)));
				}
		}
		return urletRecord;
	}


	/**
	 * Get the bean record for the given urlet class
	 * 
	 * @param urletClass
	 *            Urlet class
	 * @return The record for the urlet.
	 */
	public UrletBeanRecord getUrletBeanRecord(Class<?> urletClass) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format(
					"Retrieving UrletBeanRecord for class %s.", urletClass.getName()));
		}
		// Only the class mapping is consulted, so this overload never finds an id held by a
		// UrletBean instance.
		String urletId = class2Id.get(urletClass);
		if (urletId == null) {
			/* Lazy definition, the bean id is null, it means the bean was not defined. */
			urletId = defineUrlet(urletClass);
		}
		// And finally the record.
		UrletBeanRecord urletRecord = id2Record.get(urletId);
		// Unlike the instance overload, an existing read-only record is kept here. With no
		// instance given, a new record gets the context bean or the read-only factory.
		if (urletRecord == null) {
			urletRecord = beanRecordFactory.createUrletBeanRecord(
					urletId, MetadataCollector.collectMetadata(urletClass), null);
			UrletBeanRecord oldRecord = id2Record.put(urletId,
					urletRecord);
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Added urlet bean record %s with id %s to cache.", 
						String.valueOf(urletRecord), urletId));
			}				
			if (oldRecord != null && logger.isInfoEnabled()) {
				logger.info(String.format("Replaced %s.", 
						String.valueOf(oldRecord)));
			}
		}
		return urletRecord;

	}

	
	/**
	 * The factory which builds the urlet bean records. This factory is used in <code>UrletBeanRecordFactory</code>.
	 */
	private class Factory {

		/**
		 * Create the urlet bean record for the given urlet instance.
		 * 
		 * @param urletId
		 *            Id for which the urlet is exposed.
		 * @param urlet
		 *            The urlet instance.
		 */
		public UrletBeanRecord createUrletBeanRecord(String urletId, Object urlet) {
			// Class metadata first, then the instance values are merged into the same object
			// before the record is built.
			UrletClassMetadata urletClassMetadata = MetadataCollector.collectMetadata(urlet.getClass());
			// For UrletBeans, collect additional metadata from the instance 
			if (urlet instanceof UrletBean) {
				addInstanceMetadata(urletClassMetadata, (UrletBean) urlet);
			}
			// Get the urlet bean record
			return createUrletBeanRecord(urletId,urletClassMetadata, urlet);
		}


		/**
		 * @param urletId Urlet id by which urlet can be obtained from the {@link ApplicationContext}. May
		 * be {@code null}, in which case {@code urlet} is used to construct the new bean record.
		 * @param urletClassMetadata Harvested metadata from annotations
		 * @param urlet Instance of the urlet from which the metadata were collected. May be {@code null}.
		 */
		private UrletBeanRecord createUrletBeanRecord(String urletId,
				UrletClassMetadata urletClassMetadata, Object urlet) {
			// Do all the post-processing stuff.
			List<String> dispatchedUris = mergePathsWithParents(
					urletClassMetadata.getPaths(),
					urletClassMetadata.getParentUrlets(),
					urletClassMetadata.getParentUrletsInstances());

			// create the urlet bean record 
			// and establish proper instance factory 
			UrletInstanceFactory urletInstanceFactory = null;
			// Precedence: a context bean with this id, then the given instance, then the read-only
			// factory. The context lookup runs on every getInstance call, so the bean's scope
			// decides whether a new instance is returned.
			if (urletId != null
					&& applicationContext.containsBean(urletId)) {
				urletInstanceFactory = new UrletInstanceFactory() {
					public Object getInstance() {
						return applicationContext.getBean(urletId);
					}
				};
			} else if (urlet != null) {
				urletInstanceFactory = new UrletInstanceFactory() {
					public Object getInstance() {
						return urlet;
					}
				};
			} else {
				// Calling getInstance on such a record always throws. getUrletBeanRecord(Object)
				// checks for this exact object to know when to rebuild.
				urletInstanceFactory = UrletInstanceFactory.ReadOnlyFactory;
			}
			UrletBeanRecord urletBeanRecord = new UrletBeanRecord(
					urletClassMetadata.getCollectionTitle(),
					constructMethodRecords(urletClassMetadata),
					createQueryVariables(constructMethodRecords(urletClassMetadata)),
					createUriTemplates(dispatchedUris),
					urletClassMetadata.getThisUrletClass(), 
					urletId,
					urletClassMetadata.getWorkspaceName(),
					urletInstanceFactory
					);
			// Validation only logs warnings, so a record with unbound template variables is still
			// returned and cached.
			validate(urletBeanRecord);
			return urletBeanRecord;

		}
		/**
		 * Augment metadata collected from the urlet class with additional
		 * information obtained from the urlet instance 
		 * @param urletClassMetadata Metadata of the urlet class
		 * @param urletBean Urlet instance
		 */
		private void addInstanceMetadata(
				UrletClassMetadata urletClassMetadata, UrletBean urletBean) {
			// Instance paths and parents are appended to those from annotations. Titles below
			// override the class values only when non-null.
			if (urletBean.getDispatchedPath() != null) {
				urletClassMetadata.getPaths().addAll(
						Arrays.asList(urletBean
								.getDispatchedPath()));
				if (logger.isDebugEnabled()) {
					logger.debug(String.format(
							"Adding dispatched path from instance: %s", 
							Arrays.toString(urletBean.getDispatchedPath())));
				}
			}
			if (urletBean.getParents() != null) {
				urletClassMetadata.getParentUrletsInstances().addAll(
						Arrays.asList(urletBean.getParents()));
				if (logger.isDebugEnabled()) {
					logger.debug(String.format(
							"Adding parent beans from instance: %s", 
							Arrays.toString(urletBean.getParents())));
				}
			}
			if (urletBean.getWorkspaceTitle() != null) {
				urletClassMetadata.setWorkspaceName(urletBean
						.getWorkspaceTitle());
			}
			if (urletBean.getCollectionTitle() != null) {
				urletClassMetadata.setCollectionTitle(urletBean
						.getCollectionTitle());
			}
		}
	
		/**
		 * Construct per-method records containing the runtime data.
		 * @param urletMetadata Metadata collected from the class
		 */
		private List<UrletMethodRecord> constructMethodRecords(
				UrletClassMetadata urletMetadata) {
			List<UrletMethodRecord> result = new ArrayList<UrletMethodRecord>();
			for (MethodMetadata metadata : urletMetadata.getFrameworkMethods()) {
				UrletMethodRecord newMethodRecord = new UrletMethodRecord(metadata);
				result.add(newMethodRecord);
			}
			return Collections.unmodifiableList(result);
		}

		private List<String> mergePathsWithParents(List<String> paths,
				List<Class<?>> parentUrletClasses,
				List<Object> parentUrletInstances) {
			// Without parents the own paths are used as they are. With any parent, only the joined
			// templates are exposed and the bare paths are dropped.
			if (parentUrletClasses.isEmpty() && parentUrletInstances.isEmpty()) {
				return Collections.unmodifiableList(new ArrayList<String>(paths));
			} else {
				// One template is produced per path per parent template. For example, 2 paths and
				// one parent with 3 templates give 6.
				List<String> joinedTemplates = new ArrayList<String>(paths.size()
						* parentUrletClasses.size());
				for (String path : paths) {
					for (Class<?> parentUrletClass : parentUrletClasses) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Merging paths with parent %s", String.valueOf(parentUrletClass)));
						}
						// Parent records are resolved (and cached) before this record, recursing
						// through their own parents first.
						UrletBeanRecord parentRecord = getUrletBeanRecord(parentUrletClass);
						mergeUrletBeanRecord(joinedTemplates, path, parentRecord);
					}
					for (Object parentUrletInstance : parentUrletInstances) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Merging paths with instance of %s", String.valueOf(parentUrletInstance.getClass())));
						}
						UrletBeanRecord parentRecord = getUrletBeanRecord(parentUrletInstance);
						mergeUrletBeanRecord(joinedTemplates, path, parentRecord);
					}
				}
				return Collections.unmodifiableList(joinedTemplates);
			}
		}

		private void mergeUrletBeanRecord(
				List<String> joinedTemplates,
				String path,
				UrletBeanRecord parentRecord) {
			for (UriTemplate parentTemplate : parentRecord.getUriTemplates()) {
				String originalParentTemplate = parentTemplate.getTemplate();
				// Makes the joined template absolute. For example, parent "items/{id}" becomes
				// "/items/{id}" before the child path is appended.
				if (!originalParentTemplate.startsWith("/")) {
					originalParentTemplate = "/" + originalParentTemplate; // for root representation
				}
				String joinedTemplate = UriHelper.appendPathToBaseUri(originalParentTemplate, path);
				joinedTemplates.add(joinedTemplate);
			}
		}

		private List<UriTemplate> createUriTemplates(List<String> dispatchedUris) {
			List<UriTemplate> result = new ArrayList<UriTemplate>(dispatchedUris.size());
			for (String path : dispatchedUris) {
				result.add(UriTemplate.newNormalizedInstance(path));
			}
			return Collections.unmodifiableList(result);
		}
	
		/**
		 * The union over all methods, so a name appears once even if several methods take it.
		 */
		private Set<String> createQueryVariables(List<UrletMethodRecord> methodRecords) {
			Set<String> result = new HashSet<String>();
			for (UrletMethodRecord methodRecord : methodRecords) {
				result.addAll(methodRecord.getQueryVariableNames());
			}
			return Collections.unmodifiableSet(result);
		}
	
		private void validate(UrletBeanRecord urletBeanRecord) {
			checkUriVariableBindings(urletBeanRecord);
		}
	
	
		/**
		 * Check that the template name of UriTemplate corresponds tho the 
		 * parameter annotations.
		 * @param urletBeanRecord The record to check
		 */
		private void checkUriVariableBindings(UrletBeanRecord urletBeanRecord) {
			// For each method, check all its parameters against all templates.
			for (UrletMethodRecord methodRecord : urletBeanRecord.getMethodRecords()) {
				// Each method is checked against every template, so one unbound variable is logged
				// once per method that does not take it.
				Set<String> methodUriParameters = methodRecord.getUriVariableNames();
				for (UriTemplate uriTemplate : urletBeanRecord.getUriTemplates()) {
					Set<String> templateUriVars = uriTemplate.getVariableNames();
					for (String templateUriVar : templateUriVars) {
						if (!methodUriParameters.contains(templateUriVar)) {
							logger.warn(new L10nRest("UrletRecord.variableNotBound", 
									new Object[]{
								templateUriVar, methodRecord.getJavaMethod().getName(),
								urletBeanRecord.getUrletClass().getName()
							}));
						}
					}
				}
			}
		}

	}


}
