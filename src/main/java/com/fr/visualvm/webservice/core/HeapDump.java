/*
 * Parses a heap dump file with the NetBeans profiler heap library and turns its classes,
 * instances, fields, references and GC roots into paged model objects for a web service. The
 * constructor parses the file under a lock shared by all instances. Most public queries then hold
 * one of seven per-object locks, so different queries on one dump can run side by side while
 * repeated calls of the same query wait for each other. The paged queries sort by retained size,
 * largest first, slice with PageHelper.doPage and report in "left" how many items lie past the
 * page. destroy takes every lock before deleting the files, so it waits for running queries.
 */
package com.fr.visualvm.webservice.core;

import org.apache.commons.io.FileUtils;
import org.netbeans.lib.profiler.heap.Field;
import org.netbeans.lib.profiler.heap.FieldValue;
import org.netbeans.lib.profiler.heap.GCRoot;
import org.netbeans.lib.profiler.heap.Heap;
import org.netbeans.lib.profiler.heap.HeapFactory;
import org.netbeans.lib.profiler.heap.Instance;
import org.netbeans.lib.profiler.heap.JavaClass;
import org.netbeans.lib.profiler.heap.ObjectArrayInstance;
import org.netbeans.lib.profiler.heap.PrimitiveArrayInstance;
import org.netbeans.lib.profiler.heap.ThreadObjectGCRoot;
import org.netbeans.lib.profiler.heap.Value;
import com.fr.visualvm.model.HeapDumpInstance;
import com.fr.visualvm.model.HeapDumpJavaClass;
import com.fr.visualvm.model.HeapDumpPageResult;
import com.fr.visualvm.model.HeapDumpSummary;
import com.fr.visualvm.model.ThreadGCRoot;
import com.fr.visualvm.webservice.utils.PageHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * visualVM heap dump封装类
 */
public class HeapDump {

    /**
     * Shared by every HeapDump, so only one dump is parsed at a time, and parsing never overlaps a
     * destroy.
     */
    private static final Lock CREATE_DUMP_LOCK = new ReentrantLock();

    /**
     * One lock per query, by index: 0 file bytes, 1 summary, 2 classes, 3 biggest instances, 4
     * instances of a class, 5 fields, 6 references; the constructor and destroy both assume
     * exactly seven.
     */
    private final List<Lock> LOCKS = new ArrayList<Lock>(7);

    private Heap heap;

    private File dumpFile;

    /**
     * Parses the heap before storing the file and creating the locks, so a parse IOException
     * leaves no half-built object to query.
     */
    public HeapDump(File dumpFile) throws IOException {

        CREATE_DUMP_LOCK.lock();
        try {
            heap = HeapFactory.createHeap(dumpFile);
        } finally {
            CREATE_DUMP_LOCK.unlock();
        }

        this.dumpFile = dumpFile;

        // The count must match the highest lock index used (6) and the reverse unlock loop in
        // destroy.
        for (int i = 0; i < 7; i++) {
            LOCKS.add(new ReentrantLock());
        }
    }

    public String getDumpFileName() {
        return this.dumpFile.getName();
    }

    /**
     * Loads the whole dump into memory, so a large dump needs an equally large heap in this
     * process.
     */
    public byte[] getDumpFileBytes() throws IOException {
        LOCKS.get(0).lock();
        try {
            return FileUtils.readFileToByteArray(dumpFile);
        } finally {
            LOCKS.get(0).unlock();
        }
    }

    public HeapDumpSummary getSummary() {
        LOCKS.get(1).lock();
        try {
            HeapDumpSummary heapDumpSummary = new HeapDumpSummary();
            // The time stamp records when the summary was built, not when the dump was taken.
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = formatter.format(date);
            heapDumpSummary.setTime(time);
            //总内存
            heapDumpSummary.setTotalLiveBytes(heap.getSummary().getTotalLiveBytes());
            // Counts every class the parser found, whether or not it has live instances.
            heapDumpSummary.setTotalLiveClasses(heap.getAllClasses().size());
            //总对象（包括数组）
            heapDumpSummary.setTotalLiveInstances(heap.getSummary().getTotalLiveInstances());
            //ClassLoaders
            int nclassloaders = computeClassloaders();
            heapDumpSummary.setClassLoaders(nclassloaders);
            //gc root
            heapDumpSummary.setGcRoots(heap.getGCRoots().size());
            //finalizers
            long finalizers = computeFinalizers();
            heapDumpSummary.setFinalizers(finalizers);
            // Backslashes become forward slashes, so Windows paths reach the client in the same
            // form as other paths.
            heapDumpSummary.setFilePath(this.dumpFile.getAbsolutePath().replace("\\", "/"));
            return heapDumpSummary;
        } finally {
            LOCKS.get(1).unlock();
        }

    }

    /**
     * Adds the instance count of java.lang.ClassLoader to that of each class returned by
     * getSubClasses; returns 0 when the dump has no ClassLoader class.
     */
    private int computeClassloaders() {
        int nclassloaders = 0;
        JavaClass cl = heap.getJavaClassByName("java.lang.ClassLoader");
        if (cl != null) {
            nclassloaders = cl.getInstancesCount();
            // count subclasses
            Collection<JavaClass> jcs = cl.getSubClasses();

            for (JavaClass jc : jcs) {
                nclassloaders += jc.getInstancesCount();
            }
        }

        return nclassloaders;
    }

    /**
     * Reads queueLength from the static queue of java.lang.ref.Finalizer; returns -1 when the
     * class, the queue or the length is missing, so "unknown" stays distinct from an empty queue
     * (0).
     */
    private long computeFinalizers() {
        JavaClass finalizerClass = heap.getJavaClassByName("java.lang.ref.Finalizer");

        if (finalizerClass != null) {
            Instance queue = (Instance) finalizerClass.getValueOfStaticField("queue");
            if (queue != null) {
                Long len = (Long) queue.getValueOfField("queueLength");
                if (len != null) {
                    return len.longValue();
                }
            }
        }

        return -1;
    }

    /**
     * Copies all classes, sorts them by retained size largest first, then pages and maps only the
     * requested slice to model objects.
     */
    public HeapDumpPageResult getHeapDumpClasses(int pageNo, int pageSize) {
        LOCKS.get(2).lock();
        try {
            HeapDumpPageResult result = new HeapDumpPageResult();
            List<HeapDumpJavaClass> data = new ArrayList();
            List<JavaClass> allClasses = new ArrayList<JavaClass>(heap.getAllClasses());
            // Compares with > and ==, so equal retained sizes keep their order from getAllClasses
            // (Collections.sort is stable).
            Collections.sort(allClasses, new Comparator<JavaClass>() {
                @Override
                public int compare(JavaClass o1, JavaClass o2) {
                    if (o1.getRetainedSizeByClass() > o2.getRetainedSizeByClass()) {
                        return -1;
                    } else if (o1.getRetainedSizeByClass() == o2.getRetainedSizeByClass()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            List<JavaClass> pageClasses = PageHelper.doPage(allClasses, pageNo, pageSize);
            for (JavaClass javaClass : pageClasses) {
                HeapDumpJavaClass heapDumpJavaClass = new HeapDumpJavaClass();
                heapDumpJavaClass.setSize(javaClass.getAllInstancesSize());
                heapDumpJavaClass.setInstancesCount(javaClass.getInstancesCount());
                heapDumpJavaClass.setRetainedSize(javaClass.getRetainedSizeByClass());
                heapDumpJavaClass.setId(javaClass.getJavaClassId());
                heapDumpJavaClass.setName(javaClass.getName());
                data.add(heapDumpJavaClass);
            }
            result.setData(data);
            // Items after this page: with 250 classes, pageNo 2 and pageSize 100 give 50; pageNo 3
            // gives -50, so a value of zero or less means there is no next page.
            result.setLeft(allClasses.size() - pageNo * pageSize);
            return result;
        } finally {
            LOCKS.get(2).unlock();
        }
    }

    /**
     * Takes none of the per-query locks; wraps every root's instance and, only for THREAD_OBJECT
     * roots, casts to ThreadObjectGCRoot to attach the thread's stack trace.
     */
    public List<ThreadGCRoot> getGCRoots() {
        Collection<GCRoot> gcRoots = heap.getGCRoots();
        List<ThreadGCRoot> threadGCRoots = new ArrayList<ThreadGCRoot>();
        for (GCRoot root : gcRoots) {
            ThreadGCRoot threadGCRoot = new ThreadGCRoot();
            Instance instance = root.getInstance();
            threadGCRoot.setInstance(getGCRootInstance(instance));
            threadGCRoot.setKind(root.getKind());
            if (root.getKind().equals(GCRoot.THREAD_OBJECT)) {
                ThreadObjectGCRoot threadRoot = (ThreadObjectGCRoot) root;
                StackTraceElement[] stackTrace = threadRoot.getStackTrace();
                threadGCRoot.setStackTrace(stackTrace);
            }
            threadGCRoots.add(threadGCRoot);
        }
        return threadGCRoots;
    }

    /**
     * The name is "class #instance number", the same label format the other queries use.
     */
    private HeapDumpInstance getGCRootInstance(Instance instance) {
        HeapDumpInstance gcRootInstance = new HeapDumpInstance();
        gcRootInstance.setGcRoot(instance.isGCRoot());
        gcRootInstance.setId(instance.getInstanceId());
        gcRootInstance.setRetainedSize(instance.getRetainedSize());
        gcRootInstance.setSize(instance.getSize());
        gcRootInstance.setName(instance.getJavaClass().getName() + " #" + instance.getInstanceNumber());
        return gcRootInstance;
    }

    /**
     * Asks the heap for the top pageNo*pageSize instances and keeps only the tail from the page
     * start: pageNo 2, pageSize 20 fetches 40 and emits indexes 20 to 39.
     */
    public HeapDumpPageResult getHeapDumpInstances(int pageNo, int pageSize) {
        LOCKS.get(3).lock();
        try {
            HeapDumpPageResult result = new HeapDumpPageResult();
            List<HeapDumpInstance> data = new ArrayList();
            List<Instance> biggestInstances = heap.getBiggestObjectsByRetainedSize(pageNo * pageSize);
            // With no instances, the result is returned with neither data nor left set.
            if (biggestInstances == null || biggestInstances.isEmpty()) {
                return result;
            }
            // If the heap returns fewer than the page start index, the loop never runs and data
            // stays empty.
            for (int i = (pageNo - 1) * pageSize; i < biggestInstances.size(); i++) {
                HeapDumpInstance instance = new HeapDumpInstance();
                Instance big = biggestInstances.get(i);
                instance.setName(big.getJavaClass().getName() + " #" + big.getInstanceNumber());
                instance.setGcRoot(big.isGCRoot());
                instance.setIsParent(true);
                instance.setId(big.getInstanceId());
                // pId 0 marks these as top-level nodes, unlike the class and field queries, which
                // use a real parent id.
                instance.setpId(0l);
                instance.setRetainedSize(big.getRetainedSize());
                instance.setSize(big.getSize());
                data.add(instance);
            }
            // Counted against all live instances, not against the list fetched above.
            result.setLeft(heap.getSummary().getTotalLiveInstances() - pageNo * pageSize);
            result.setData(data);
            return result;
        } finally {
            LOCKS.get(3).unlock();
        }
    }

    /**
     * Lists the instances of one class by retained size, largest first, with classId as the parent
     * id so they hang under the class node.
     */
    public HeapDumpPageResult getHeapDumpInstancesByClass(long classId, int pageNo, int pageSize) {
        LOCKS.get(4).lock();
        try {
            HeapDumpPageResult result = new HeapDumpPageResult();
            List<HeapDumpInstance> data = new ArrayList();
            List<Instance> allInstances = heap.getJavaClassByID(classId).getInstances();
            // Sorts in place the list returned by getInstances before paging, so page boundaries
            // follow retained size.
            sortInstancesByRetained(allInstances);
            List<Instance> pageResult = PageHelper.doPage(allInstances, pageNo, pageSize);
            for (Instance instance : pageResult) {
                HeapDumpInstance heapDumpInstance = new HeapDumpInstance();
                heapDumpInstance.setSize(instance.getSize());
                heapDumpInstance.setRetainedSize(instance.getRetainedSize());
                heapDumpInstance.setId(instance.getInstanceId());
                heapDumpInstance.setpId(classId);
                heapDumpInstance.setIsParent(true);
                heapDumpInstance.setGcRoot(instance.isGCRoot());
                heapDumpInstance.setName(instance.getJavaClass().getName() + " #" + instance.getInstanceNumber());
                data.add(heapDumpInstance);
            }
            result.setLeft(allInstances.size() - pageNo * pageSize);
            result.setData(data);
            return result;
        } finally {
            LOCKS.get(4).unlock();
        }
    }

    /**
     * Expands one instance into child nodes, by kind: primitive array elements, object array
     * elements, or instance and static fields. Returns an empty result for an unknown id.
     */
    public HeapDumpPageResult getFieldsByInstanceId(long instanceId, int pageNo, int pageSize) {
        LOCKS.get(5).lock();
        try {
            HeapDumpPageResult result = new HeapDumpPageResult();
            List<HeapDumpInstance> data = new ArrayList();
            Instance instance = heap.getInstanceByID(instanceId);
            if (instance == null) {
                return result;
            }
            if (instance instanceof PrimitiveArrayInstance) {
                // Element values come as strings and are paged directly, in array order, without
                // sorting.
                List<String> allItems = ((PrimitiveArrayInstance) instance).getValues();
                List<String> list = PageHelper.doPage(allItems, pageNo, pageSize);
                // 元素 id 取负的数组 id 减去下标：下标小于数组所占字节数，不会与其他实例的元素 id 重复
                int i = (pageNo - 1) * pageSize;
                for (String s : list) {
                    HeapDumpInstance heapDumpInstance = new HeapDumpInstance();
                    heapDumpInstance.setId(-instanceId - i);
                    heapDumpInstance.setpId(instanceId);
                    heapDumpInstance.setIsParent(false);
                    heapDumpInstance.setName("[" + (i++) + "] = " + s);
                    data.add(heapDumpInstance);
                }
                result.setLeft(allItems.size() - pageNo * pageSize);
                result.setData(data);
            } else if (instance instanceof ObjectArrayInstance) {
                // Copied into a new list so the sort below reorders this copy, not the array's
                // value list.
                List<Instance> allItems = new ArrayList(((ObjectArrayInstance) instance).getValues());
                // Nulls sort after all real elements, so null slots fill the last pages.
                sortInstancesByRetained(allItems);
                List<Instance> pageItems = PageHelper.doPage(allItems, pageNo, pageSize);
                // i is the element's position in the sorted list, counted from the page start, and
                // is used only for the synthetic id of null slots.
                int i = (pageNo - 1) * pageSize;
                for (Instance item : pageItems) {
                    HeapDumpInstance heapDumpInstance = new HeapDumpInstance();
                    if (item != null) {
                        heapDumpInstance.setName(item.getJavaClass().getName() + " #" + item.getInstanceNumber());
                        heapDumpInstance.setIsParent(true);
                        heapDumpInstance.setpId(instanceId);
                        heapDumpInstance.setId(item.getInstanceId());
                        heapDumpInstance.setRetainedSize(item.getRetainedSize());
                        heapDumpInstance.setSize(item.getSize());
                        heapDumpInstance.setGcRoot(item.isGCRoot());
                    } else {
                        heapDumpInstance.setName("null");
                        heapDumpInstance.setpId(instanceId);
                        // Null slots have no instance, so they get a negative id derived from the
                        // array id and position, like primitive elements.
                        heapDumpInstance.setId(-instanceId - i);
                    }
                    data.add(heapDumpInstance);
                    i++;
                }
                result.setLeft(allItems.size() - pageNo * pageSize);
                result.setData(data);
            } else {
                // The field branch does no paging: pageNo and pageSize are ignored and left is not
                // set.
                List<FieldValue> fieldValues = instance.getFieldValues();
                List<FieldValue> staticFieldValues = instance.getStaticFieldValues();
                // Static fields are appended after the instance fields, so both appear in one
                // list.
                fieldValues.addAll(staticFieldValues);

                int i = 0;
                for (FieldValue fv : fieldValues) {
                    HeapDumpInstance heapDumpInstance = new HeapDumpInstance();
                    Field f = fv.getField();
                    String prefixName = (f.isStatic() ? "(static) " : "") + f.getName() + " = ";
                    // For object-typed fields the value is the referenced instance id as a string,
                    // and "0" means null.
                    if ("object".equals(f.getType().getName())) {
                        if (!"0".equals(fv.getValue())) {
                            // The referenced object becomes an expandable node under this
                            // instance, carrying its real id.
                            Instance fieldInstance = heap.getInstanceByID(Long.parseLong(fv.getValue()));
                            String name = prefixName + fieldInstance.getJavaClass().getName() + " #" + fieldInstance.getInstanceNumber();
                            heapDumpInstance.setName(name);
                            heapDumpInstance.setId(fieldInstance.getInstanceId());
                            heapDumpInstance.setpId(instanceId);
                            heapDumpInstance.setSize(fieldInstance.getSize());
                            heapDumpInstance.setIsParent(true);
                            heapDumpInstance.setGcRoot(fieldInstance.isGCRoot());
                            heapDumpInstance.setRetainedSize(fieldInstance.getRetainedSize());
                        } else {
                            heapDumpInstance.setName(prefixName + "null");
                            heapDumpInstance.setIsParent(false);
                            heapDumpInstance.setpId(instanceId);
                            // Leaf rows get -instanceId*10 - i, where i counts only leaf rows: for
                            // instance 5 the first is -50 and the second -51.
                            heapDumpInstance.setId(-instanceId * 10 - (i++));
                        }
                    } else {
                        heapDumpInstance.setName(prefixName + f.getType().getName() + ": " + fv.getValue());
                        heapDumpInstance.setIsParent(false);
                        heapDumpInstance.setpId(instanceId);
                        heapDumpInstance.setId(-instanceId * 10 - (i++));
                    }
                    data.add(heapDumpInstance);
                }
                // All rows, leaves included, are sorted by retained size, largest first, after
                // being built.
                Collections.sort(data, new Comparator<HeapDumpInstance>() {
                    @Override
                    public int compare(HeapDumpInstance o1, HeapDumpInstance o2) {
                        if (o1.getRetainedSize() < o2.getRetainedSize()) {
                            return 1;
                        } else if (o1.getRetainedSize() == o2.getRetainedSize()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                result.setData(data);
            }
            return result;
        } finally {
            LOCKS.get(5).unlock();
        }
    }


    /**
     * Lists the objects that refer to this instance, largest retained size first, each as an
     * expandable node under this instance.
     */
    public HeapDumpPageResult getReferencesByInstanceId(long instanceId, int pageNo, int pageSize) {
        LOCKS.get(6).lock();
        try {
            HeapDumpPageResult result = new HeapDumpPageResult();
            List<HeapDumpInstance> data = new ArrayList();
            Instance instance = heap.getInstanceByID(instanceId);
            if (instance == null) {
                return result;
            }
            List<Value> allRefs = instance.getReferences();
            // Each Value's defining instance is the referring object, so the order follows the
            // referrer's retained size.
            Collections.sort(allRefs, new Comparator<Value>() {
                @Override
                public int compare(Value o1, Value o2) {
                    if (o1.getDefiningInstance().getRetainedSize() > o2.getDefiningInstance().getRetainedSize()) {
                        return -1;
                    } else if (o1.getDefiningInstance().getRetainedSize() == o2.getDefiningInstance().getRetainedSize()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            List<Value> refs = PageHelper.doPage(allRefs, pageNo, pageSize);
            for (Value value : refs) {
                Instance refInstance = value.getDefiningInstance();
                HeapDumpInstance heapDumpInstance = new HeapDumpInstance();
                heapDumpInstance.setName(refInstance.getJavaClass().getName() + " #" + refInstance.getInstanceNumber());
                heapDumpInstance.setpId(instanceId);
                heapDumpInstance.setId(refInstance.getInstanceId());
                heapDumpInstance.setIsParent(true);
                heapDumpInstance.setGcRoot(refInstance.isGCRoot());
                heapDumpInstance.setRetainedSize(refInstance.getRetainedSize());
                heapDumpInstance.setSize(refInstance.getSize());
                data.add(heapDumpInstance);
            }
            result.setData(data);
            result.setLeft(allRefs.size() - pageNo * pageSize);
            return result;
        } finally {
            LOCKS.get(6).unlock();
        }
    }

    /**
     * Sorts in place, largest retained size first, with null entries last; the object-array branch
     * needs this to handle null slots.
     */
    private void sortInstancesByRetained(List<Instance> items) {
        Collections.sort(items, new Comparator<Instance>() {
            @Override
            public int compare(Instance o1, Instance o2) {
                if (o1 == null) {
                    if (o2 == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                if (o2 == null) return -1;
                if (o1.getRetainedSize() > o2.getRetainedSize()) {
                    return -1;
                } else if (o1.getRetainedSize() == o2.getRetainedSize()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Takes the class lock and then all seven query locks in index order, so it waits for parsing
     * and any running query. Deletes the .nbcache file beside the dump, ignoring failure. Returns
     * only whether the dump file itself was deleted.
     */
    public boolean destroy() {
        CREATE_DUMP_LOCK.lock();
        for (Lock lock : LOCKS) {
            lock.lock();
        }
        try {
            FileUtils.deleteQuietly(new File(dumpFile.getPath() + ".nbcache"));
            return dumpFile.delete();
        } finally {
            // Releases in reverse order of acquisition.
            for (int i = 6; i >= 0; i--) {
                LOCKS.get(i).unlock();
            }
            CREATE_DUMP_LOCK.unlock();
        }
    }
}
