/*
 * Assembles the AppLink service container: it builds a registry of named work queues, creates a
 * Container holding shared objects and five activator classes, and attaches a shutdown hook that
 * later drains those queues. buildChain is the only entry point, and it sets up the queues first
 * so the same registry instance is both injected into the container and captured by the cleanup
 * task. Any failure while filling the container goes to the uncaught-exception handler, and
 * buildChain then returns null instead of throwing.
 */
package com.obsatro.mydrive.applink

import android.content.Context
import com.obsatro.mydrive.applink.bluetooth.activator.BluetoothServerActivator
import com.obsatro.mydrive.applink.reset.ResetActivator
import com.obsatro.mydrive.commons.service.ChainBuilder
import com.obsatro.mydrive.commons.service.ComponentException
import com.obsatro.mydrive.commons.service.Container
import com.obsatro.mydrive.commons.threading.NamedQueue
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry
import com.obsatro.mydrive.data.PndRestConfigurationReader
import com.obsatro.mydrive.distributedsocksserver.commandservice.CommandServiceActivator
import com.obsatro.mydrive.distributedsocksserver.socks.SocksActivator
import com.obsatro.mydrive.distributedsocksserver.socks.SocksConfiguration
import com.obsatro.mydrive.distributedsocksserver.tcp.TcpServiceActivator
import com.obsatro.mydrive.util.logging.Log

@Log(tag = "PhoneChainBuilder")
class PhoneChainBuilder(
    private val mContext: Context,
    private val mUncaughtExceptionHandler: Thread.UncaughtExceptionHandler,
    private val mListener: AppLink.StateListener
) : ChainBuilder {
    override fun buildChain(): Container? {
        val queueRegistry = createQueueRegistry()
        val container = createContainer(queueRegistry)
        // The hook is attached only when createContainer succeeded; on null no hook exists and the
        // caller receives null.
        container?.addShutdownHook(createQueueCleanupTask(queueRegistry))
        mListener.onDisconnected()
        return container
    }

    private fun createContainer(queueRegistry: NamedQueueRegistry): Container? {
        var container: Container? = null
        try {
            val newContainer = Container()

            registerInjections(queueRegistry, newContainer)
            registerComponents(newContainer)
            // Assigned only after both registration steps finish, so a partly filled container is
            // never returned.
            container = newContainer
        } catch (e: ComponentException) {
            // Both branches hand the exception to the same handler with the current thread. For
            // example, a non-numeric port in createSocksConfiguration throws ClassCastException
            // inside registerInjections and ends here, so null is returned.
            mUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e)
        } catch (e: Throwable) {
            mUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e)
        }
        return container
    }

    private fun registerComponents(container: Container) {
        container.register(BluetoothServerActivator::class.java)
        container.register(CommandServiceActivator::class.java)
        container.register(TcpServiceActivator::class.java)
        container.register(SocksActivator::class.java)
        container.register(ResetActivator::class.java)
    }

    private fun registerInjections(queueRegistry: NamedQueueRegistry, container: Container) {
        container.register(Context::class.java, mContext, DEFAULT_PRIORITY)
        container.register(AppLink.StateListener::class.java, mListener, DEFAULT_PRIORITY)
        container.register(NamedQueueRegistry::class.java, queueRegistry, DEFAULT_PRIORITY)
        container.register(Thread.UncaughtExceptionHandler::class.java, mUncaughtExceptionHandler, DEFAULT_PRIORITY)
        container.register(SocksConfiguration::class.java, createSocksConfiguration(), DEFAULT_PRIORITY)
    }

    private fun createQueueRegistry(): NamedQueueRegistry {
        val queueRegistry = NamedQueueRegistry()
        // BluetoothServerActivator and CommandServiceActivator map to one shared NamedQueue
        // instance, while SocksActivator and TcpServiceActivator get one each; ResetActivator gets
        // no queue.
        addQueue(
            queueRegistry, "CommunicationQueue",
            BluetoothServerActivator::class.java,
            CommandServiceActivator::class.java
        )
        addQueue(queueRegistry, "SocksQueue", SocksActivator::class.java)
        addQueue(queueRegistry, "TcpQueue", TcpServiceActivator::class.java)
        return queueRegistry
    }

    private fun addQueue(queueRegistry: NamedQueueRegistry, queueName: String, vararg classes: Class<*>) {
        // With no classes no queue is created, so every queue in the registry has at least one
        // owning class.
        if (classes.isNotEmpty()) {
            val queue = NamedQueue(queueName, mUncaughtExceptionHandler)
            for (type in classes) {
                queueRegistry.register(type, queue)
            }
        }
    }

    private fun createQueueCleanupTask(queueRegistry: NamedQueueRegistry): Runnable {
        return Runnable {
            // Shutdown work runs on a new thread, so the hook returns at once and onDisconnected
            // fires later from that thread.
            val cleanupThread = Thread(Runnable {
                for (queue in queueRegistry.getAllQueues()) {
                    queue.shutdown()
                }
                queueRegistry.clear()

                mListener.onDisconnected()
            })
            cleanupThread.start()
        }
    }

    private fun createSocksConfiguration(): SocksConfiguration {
        val data = PndRestConfigurationReader.read(mContext)
        val pndHost = data.first
        val pndPort = data.second
        // The PND host and port come from the pair read from the context. The port is cast to
        // Number and narrowed with toInt, so a Long 8080 becomes 8080.
        return SocksConfiguration(
            SOCKS_SERVER_HOST, SOCKS_SERVER_PORT,
            pndHost, (pndPort as Number).toInt()
        )
    }

    companion object {
        private val DEFAULT_PRIORITY = 10

        private val SOCKS_SERVER_PORT = 0
        private val SOCKS_SERVER_HOST = "127.0.0.1"
    }
}
