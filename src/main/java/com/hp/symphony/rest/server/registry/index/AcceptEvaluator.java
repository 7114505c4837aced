/*
 * Ranks candidate media types against the entries of an Accept header and returns the index of the
 * winner. Each candidate gets a CandidateEvaluation. findBestMatchCommon walks every header entry
 * against every candidate and keeps, for each candidate, the q-value of the most concrete entry
 * that covers it. pickBestMatch then scans those scores, breaking ties by priority and by
 * specificity against Atom. Both findBestMatch overloads share this path and differ only in
 * whether priorities come from the caller or default to zero.
 */
package com.hp.symphony.rest.server.registry.index;

import java.util.ArrayList;
import java.util.List;

import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.mime.MediaType;

final class AcceptEvaluator {
    private final AcceptHeader acceptHeader;

    /**
     * Holds the scoring state for one candidate. mostConcreteMatch starts at the full wildcard so
     * that any header entry can match first, and currentEvaluation stays 0 until some entry covers
     * the candidate.
     */
    private static class CandidateEvaluation {
        MediaType candidate;
        MediaType mostConcreteMatch;
        int currentEvaluation ;
        int priority;
        public CandidateEvaluation(MediaType _candidate) {
            this(_candidate, 0);
        }

        public CandidateEvaluation(MediaType _candidate, int pPriority) {
            candidate = _candidate;
            mostConcreteMatch = MediaType.FULL_WILDCARD;
            currentEvaluation = 0;
            priority = pPriority;
        }
    }

    AcceptEvaluator(AcceptHeader acceptHeader) {
        this.acceptHeader = acceptHeader;
    }

    /**
     * Walks the <code>acceptHeader</code> and finds a <code>MediaType</code> from the <code>candidateMediaTypes</code>
     * which is best matched to the <code>acceptHeader</code>. By "best" matched we mean the candidate is 
     * described more concretely by the <code>acceptHeader</code> request than any others.
     * 
     * @param candidateMediaTypes
     * @return -1 if no candidate was found, otherwise it's a 0-based index of the candidate in the
     *         Collection<MediaType> which the <code>candidateMediaTypes</code> represents.
     */
    public int findBestMatch(List<MediaType> candidateMediaTypes) {
        List<CandidateEvaluation> evaluations = createEvaluations(candidateMediaTypes);
        return findBestMatchCommon(evaluations);
    }
    
    /**
     * prioritiesOfCandidates is read by position, so it must hold at least as many entries as
     * candidateMediaTypes.
     */
    public int findBestMatch(List<MediaType> candidateMediaTypes, List<Integer> prioritiesOfCandidates) {
        List<CandidateEvaluation> evaluations = createEvaluations(candidateMediaTypes, prioritiesOfCandidates) ;
        return findBestMatchCommon(evaluations) ;
    }
    
    private int findBestMatchCommon(List<CandidateEvaluation> evaluations) {
        for(AcceptHeader.ValuedMediaType valuedMediaType : acceptHeader.getValuedMediaTypes()) {
            for(CandidateEvaluation candidate : evaluations) {
                // A header entry counts only if it covers the candidate and is at least as
                // specific as the best entry seen so far. Because the test is "or same", a later
                // entry that is just as specific replaces an earlier one's q-value.
                if(candidate.candidate.isMoreOrSameSpecific(valuedMediaType.getMediaType()) &&
                   valuedMediaType.getMediaType().isMoreOrSameSpecific(candidate.mostConcreteMatch)) {
                    
                    candidate.currentEvaluation = valuedMediaType.getQValue();
                    candidate.mostConcreteMatch = valuedMediaType.getMediaType();
                }
            }
        }
        
        return pickBestMatch(evaluations);
    }
    
    
    private List<CandidateEvaluation> createEvaluations(List<MediaType> candidates, List<Integer> prioritiesOfCandidates) {
        List<CandidateEvaluation> result = new ArrayList<CandidateEvaluation>(candidates.size());
        for(int i = 0 ; i < candidates.size() ; i ++) {
            result.add(new CandidateEvaluation(candidates.get(i), prioritiesOfCandidates.get(i)));
        }
        return result;
    }

    private List<CandidateEvaluation> createEvaluations(List<MediaType> candidates) {
        List<CandidateEvaluation> result = new ArrayList<CandidateEvaluation>(candidates.size());
        for(MediaType candidate : candidates)
            result.add(new CandidateEvaluation(candidate));
        return result;
    }

    private int pickBestMatch(List<CandidateEvaluation> evaluations) {
        int bestValue = 0;
        int bestValueIndex = -1;
        int highestPriority = 0 ;       
        int limit = evaluations.size();
        for(int pos = 0 ; pos < limit ; pos ++) {
            CandidateEvaluation candidate = evaluations.get(pos);            
            
            // Zero scores never win. An equal score replaces the current best only when its
            // priority is higher, or when the priority is equal and the candidate is at least as
            // specific as Atom. For example, scores 5 (priority 0) then 5 (priority 1) pick the
            // second; with equal priorities the first stays.
            if (candidate.currentEvaluation >= bestValue 
                && candidate.currentEvaluation > 0 
                && (candidate.currentEvaluation > bestValue || candidate.priority > highestPriority || (candidate.priority == highestPriority && candidate.candidate.isMoreOrSameSpecific(MediaType.ATOM)))) {
                bestValue = candidate.currentEvaluation;
                highestPriority = candidate.priority;
                bestValueIndex = pos;
            }
        }
    
        return bestValueIndex;
    }
}
