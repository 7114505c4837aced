package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.mime.MediaType;

/**
 * An utility-type class that checks {@linkplain UrletMethodRecord UrletDispatchRecords} for
 * a wildly dubious set of overlaps. This is triggered when the dispatcher can't determine 
 * the difference between two urlet methods, thus making it impossible to pick one at runtime. 
 * What we can detect here are method groups that 
 * are <em>exactly</em> identical and thus always falling to the dubious method path.    
 * This class groups the urlet methods by HTTP method and compares them secondarily by 
 * QUERY variables, priority and produced media types. If all are equal we call the group(s)
 * dubious.
 *
 */
public class DubiousMethodChecker {
    
    private static final Log LOG = LogFactory.getLog(DubiousMethodChecker.class);
    
    /**
     * Creates an instance of this checker which uses the logic described.
     */
    DubiousMethodChecker() {
    }
    
    /**
     * Performs the checks and returns false if anything abusive is detected.
     * Will log warnings for each suspicious methods pair found.
     * 
     * @param methodRecords
     * @return false if one or more of the method records are indistinguishable (from our point of view)
     */
    boolean check(Collection<UrletMethodRecord> methodRecords) {
        Map<MethodDispatchCategory, List<UrletMethodRecord>> categories = groupByCategories(methodRecords);
        
        boolean result = true;
        
        for (List<UrletMethodRecord> categoryMembers : categories.values()) {
            // The non-short-circuit &= keeps checking every group after a failure, so each dubious
            // group is logged.
            result &= checkGroup(categoryMembers);
        }
        
        return result;      
    }
    
    /**
     * Builds a grouping (based on equality of any kind) and put them the map.
     * The group keys are dispatch categories and the values are the method records that fall under this category.
     * 
     * @param methodRecords the method records to portion out by categories
     * @return a map with categories and their member urlet records
     */
    private Map<MethodDispatchCategory, List<UrletMethodRecord>> groupByCategories(Collection<UrletMethodRecord> methodRecords) {
        
        Map<MethodDispatchCategory, List<UrletMethodRecord>> categories
        = new HashMap<MethodDispatchCategory, List<UrletMethodRecord>>();
        
        for (UrletMethodRecord record : methodRecords) {
            // Mandatory and optional query variables are merged. As a result, records that differ
            // only in which variables are mandatory fall into the same group.
            Set<String> queryVariables = new HashSet<String>();
            
            queryVariables.addAll(record.getMandatoryQueryVariables());
            queryVariables.addAll(record.getOptionalQueryVariables());
            
            int priority = record.getPriority();
            
            // A record serving several HTTP methods joins one group per method. It can therefore
            // be compared against different records in each group.
            for (String httpMethod : record.getHttpMethods()) {
                
                // The same queryVariables set backs every key built for this record. It must not
                // change once it is used as a map key, or lookups would miss.
                MethodDispatchCategory category = new MethodDispatchCategory(httpMethod, priority, queryVariables);
                
                List<UrletMethodRecord> list = categories.get(category);
                
                if (list == null) {
                    list = new ArrayList<UrletMethodRecord>();
                    categories.put(category, list);
                }
                
                list.add(record);
            }
        }
        
        return categories;
    }
    
    /**
     * 
     * @param categoryMembers
     * @return false if the group contains urlet method records that are indistinguishable (from our point of view)
     */
    private boolean checkGroup(List<UrletMethodRecord> categoryMembers) {
        
        // Two members producing an equal media type are indistinguishable within the group, since
        // method, priority and query variables already match.
        Map<MediaType, UrletMethodRecord> produced = new HashMap<MediaType, UrletMethodRecord>();
        
        for (UrletMethodRecord member : categoryMembers) {
            for (MediaType newMediaType : member.getProducedMime()) {
                if (produced.containsKey(newMediaType)) {
                    
                    L10n localizedMessage = new L10nRest("DubiousMethodChecker.dubiousMethod")
                    .arg(newMediaType)
                    .arg(member.getJavaMethod())
                    .arg(produced.get(newMediaType).getJavaMethod());
                    
                    LOG.warn(localizedMessage.toString());
                    
                    // Returns at the first overlap, so at most one warning is logged per group.
                    return false;
                }
                produced.put(newMediaType, member);
            }            
        }        
        return true;                
    }
    
    /**
     * A key that a group will be mapped to
     *
     */
    private static class MethodDispatchCategory {
        private final String method;
        private final int priority;
        private final Set<String> queryVariables;
        
        MethodDispatchCategory(String method, int priority, Set<String> queryVariables) {
            this.method = method;
            this.priority = priority;
            this.queryVariables = queryVariables;
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            
            MethodDispatchCategory that = (MethodDispatchCategory) o;
            
            return priority == that.priority
            && method.equals(that.method)
            && queryVariables.equals(that.queryVariables);           
        }
        
        @Override
        public int hashCode() {
            // This uses the same three fields as equals, keeping the hash consistent with it. A
            // null method would throw here and in equals.
            int result = method.hashCode();
            result = 31 * result + priority;
            result = 31 * result + queryVariables.hashCode();
            return result;
        }
    }
}
