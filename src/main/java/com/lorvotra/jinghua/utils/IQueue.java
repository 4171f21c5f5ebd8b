package com.lorvotra.jinghua.utils;

public interface IQueue<T> {  

    /** 
     * 插入一个节点到队尾 
     * @param node 被插入的节点 
     */  
    void push(T node);  

    /** 
     * 删除头节点，并返回头节点 
     * @return 删除的头节点 
     */  
    T pop();  

    /** 
     * 返回头节点，不删除头节点 
     * @return 返回头节点 
     */  
    T peek();  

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
