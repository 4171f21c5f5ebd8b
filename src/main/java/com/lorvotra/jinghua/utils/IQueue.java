package com.lorvotra.jinghua.utils;

/**
 * SearchHistory here is a type parameter, not a concrete class, and it hides any type of that name
 * inside this interface.
 */
public interface IQueue<SearchHistory> {  

    /** 
     * 插入一个节点到队尾 
     * @param node 被插入的节点 
     */  
    void push(SearchHistory node);  

    /** 
     * 删除头节点，并返回头节点 
     * @return 删除的头节点 
     */  
    SearchHistory pop();  

    /** 
     * 返回头节点，不删除头节点 
     * @return 返回头节点 
     */  
    SearchHistory peek();  

    /** 
     * 查询队列大小 
     * @return 队列大小 
     */  
    int size();  

    /** 
     * 检测队列是否为空 
     * @return true：空队列 false：非空队列 
     */  
    boolean isEmpty();  
}
